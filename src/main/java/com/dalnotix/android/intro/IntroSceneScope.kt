/*
 * Receiver type for scene content; it keeps the holder privately and exposes nothing.
 */
package com.dalnotix.android.intro

class IntroSceneScope(private val state: IntroStateHolder){
}
