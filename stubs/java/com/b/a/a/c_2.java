/*
 * Stand-in for the colour-picker library, which no package registry serves: hands out the
 * renderer for a wheel type.
 */
package com.b.a.a;

public class c_2 {
    public static com.b.a.b.c_2 a(com.b.a.c_2.a_2 type) {
        return new com.b.a.b.c_2();
    }
}
