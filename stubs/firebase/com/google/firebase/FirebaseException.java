// Stand-in for Firebase's base exception (com.google.firebase.FirebaseException): the error type
// of Firebase's services; the Firebase Auth stand-in fails its tasks with it and its subclasses.
package com.google.firebase;

public class FirebaseException extends Exception {
	public FirebaseException(String message) {
		super(message);
	}
}
