/*
 * Empty interface with no members, implemented by a_2 in this package.
 */
package com.karumi.dexter.d.a;

public interface b_2 {
}
