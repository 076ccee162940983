package com.evvavik.ekamenoclient;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name is the package name plus the C2D_MESSAGE suffix.
     */
    public static final String C2D_MESSAGE="com.evvavik.ekamenoclient.permission.C2D_MESSAGE";
  }
}
