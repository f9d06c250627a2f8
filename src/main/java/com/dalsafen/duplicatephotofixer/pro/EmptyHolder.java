/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalsafen.duplicatephotofixer.pro;

public final class EmptyHolder {
}
