/*
 * Memberless marker annotation; only its presence on an element carries meaning.
 */
package com.mileren.annotation.lrmi;

public @interface OneWayRemoteCall {

}
