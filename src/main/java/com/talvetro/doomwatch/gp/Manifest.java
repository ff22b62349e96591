/*
 * Holds permission name strings as static constants in a nested class; both classes define only
 * empty public constructors.
 */
package com.talvetro.doomwatch.gp;

public final class Manifest {

    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.estest.testdemo.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.talvetro.doomwatch.gp.permission.JPUSH_MESSAGE";

        public permission(){
        }
    }


    public Manifest()
    {
    }
}
