/*
 * Declares an interface with no members, so implementing it adds nothing to a type.
 */
package com.renvozo.meitupic.framework.marker;

public interface MarkerInterface {
}
