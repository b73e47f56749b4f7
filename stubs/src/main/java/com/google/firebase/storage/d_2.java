// Plain stand-in for an internal Firebase Storage class (no public name): storage metadata fields.
package com.google.firebase.storage;

public class d_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
}
