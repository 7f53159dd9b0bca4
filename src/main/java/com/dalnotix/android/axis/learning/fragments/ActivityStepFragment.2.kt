package com.dalnotix.android.axis.learning.fragments

/**
 * Key string "trainerInitials". Writers and readers must share this constant so the spelling stays
 * in step.
 */
const val TRAINER_INITIAL_KEYS = "trainerInitials"
