/*
 * Abstract base with no members; TagFilter extends it for log filtering.
 */
package com.renvozo.util.optimus;

public abstract class Filter {
}
