// Plain stand-in for an internal Firebase Storage class (no public name): a storage reference.
package com.google.firebase.storage;

public class h_2 {
}
