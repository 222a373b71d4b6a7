/*
 * Public-field holder pairing a membership type with its service level, npd value and resetting
 * flag.
 */
package com.obnevio.membership.model;

import app.note.ServiceLevel;

public class Membership {

    public MembershipType membershipType;

    public long npd;

    public ServiceLevel serviceLevel;

    public boolean resetting;

}
