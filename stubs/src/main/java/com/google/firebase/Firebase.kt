// Stand-in for Firebase's `Firebase` entry object (firebase-common ships only as an AAR); the
// product entry points hang off it as extensions.
package com.google.firebase

object Firebase
