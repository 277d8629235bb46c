/*
 * Stand-in for the colour-picker library, which no package registry serves (see c_2.java): the
 * listener that "ok" hands the chosen colour to.
 */
package com.b.a.a;

public interface a_2 {
    void a(int color);
}
