/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.minelor.GamePlatformExt;

public class ChargeInfo {
}
