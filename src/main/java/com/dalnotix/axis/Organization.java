/*
 * A plain holder of an organization's id and name; the copy constructor copies both fields.
 */
package com.dalnotix.axis;

/** The signed-in user's organization. */
public class Organization {
    public String s9id;
    public String name;

    public Organization() {}

    public Organization(Organization other) {
        s9id = other.s9id;
        name = other.name;
    }
}
