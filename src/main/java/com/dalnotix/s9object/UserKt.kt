/*
 * Extension property joining a user's first and last name with one space.
 */
@file:JvmName("UserKt")

package com.dalnotix.s9object

/**
 * A null name prints as "null", so a user with neither name gives "null null".
 */
val User.fullName
    get() = "$firstName $lastName"
