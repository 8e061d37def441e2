// Stand-in for the result of Firebase's token lookup (see FirebaseInstanceId).
package com.google.firebase.iid;

public class a {

    private final String token;

    a(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
