/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad, so the banner never
 * calls these methods.
 */
package com.socdm.d.adgeneration;

/**
 * Banner ad listener; the app's listeners override all four callbacks.
 */
public class e {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
