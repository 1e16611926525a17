package com.rentavik.clinical.model;

import java.io.Serializable;

/**
 * A user as kept in the public_user table: the names, speciality and profile photo shown on a
 * case author's card.
 */
public class User implements Serializable {

    public String userId;

    public String firstName;

    public String lastName;

    public String speciality;

    public String profilePicUrl;
}
