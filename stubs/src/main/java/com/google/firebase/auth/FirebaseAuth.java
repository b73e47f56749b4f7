// Plain stand-in for Firebase Auth: one local account so the code runs. The device starts
// signed in anonymously as that account; a credential sign-in makes it a named account and
// sign-out leaves no user. State listeners hear each change, and once when added.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser = FirebaseUser.anonymous();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(FirebaseUser.anonymous());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The credential is ignored and sign-in always succeeds, but Firebase checks it first.
        return signIn(FirebaseUser.named());
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // The listener hears the current state before this returns, but Firebase makes that first
        // call later on the main thread.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) listener.onAuthStateChanged(this);
    }
}
