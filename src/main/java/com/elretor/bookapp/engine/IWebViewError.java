/*
 * Single callback asking an implementer to show its error page.
 */
package com.elretor.bookapp.engine;

/**
*	网页错误
*/
public interface IWebViewError {
	
	void showErrorPage();

}
