/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.elretor.bookapp.ui.dialog;

public class PaySelecterDialog {

}
