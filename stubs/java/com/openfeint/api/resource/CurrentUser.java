package com.openfeint.api.resource;

/** Stand-in for the OpenFeint user logged in on this device. */
public class CurrentUser extends User {
}
