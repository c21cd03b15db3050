/*
 * Empty class implementing the empty interface b_2, adding no members.
 */
package com.karumi.dexter.d.a;

public class a_2 implements b_2 {
}
