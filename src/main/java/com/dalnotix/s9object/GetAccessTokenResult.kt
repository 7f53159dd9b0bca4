/*
 * Holds the values of an access-token result. Every field is nullable, so any value left unset
 * stays null.
 */
package com.dalnotix.s9object

data class GetAccessTokenResult(
    val org:String?,
    val sit:String?,
    val did:String?,
    val dev:String?,
    val exp:Long?,
    val rti:String?,
    val cls:String?,
    val jti:String?,
    val iat:Long?,
    val nbf:Long?,
    val agn:String?,
    val cte:Boolean?,
    val cfi:String?,
    val cft:Long?,
    val userKey:String?
)
