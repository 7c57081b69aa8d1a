/* Stand-in for the QQ SDK's UiError: a QQ call failed. It carries no details here (the SDK reads
   none). */
package com.tencent.tauth;

public class UiError {
}
