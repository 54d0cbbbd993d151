/*
 * Empty package-private base type that LoginCheckCallback extends; it declares no members.
 */
package com.welvitor.app.net;

abstract class CallbackBase {
}
