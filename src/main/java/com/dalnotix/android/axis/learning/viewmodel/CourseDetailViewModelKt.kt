package com.dalnotix.android.axis.learning.viewmodel
