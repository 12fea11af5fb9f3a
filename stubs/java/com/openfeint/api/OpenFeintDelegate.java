package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

/** Stand-in for OpenFeint's delegate: hears the user log in and out. */
public abstract class OpenFeintDelegate {

	public void userLoggedIn(CurrentUser currentUser) {
	}

	public void userLoggedOut(User user) {
	}
}
