// Stand-in for the QQ SDK's QQToken: the sign-in token the shares are made with (none here).
package com.tencent.connect.auth;

public class QQToken {
}
