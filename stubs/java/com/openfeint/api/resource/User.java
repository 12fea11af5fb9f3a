package com.openfeint.api.resource;

/** Stand-in for an OpenFeint user. */
public class User {
}
