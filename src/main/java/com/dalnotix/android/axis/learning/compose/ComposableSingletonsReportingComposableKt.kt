package com.dalnotix.android.axis.learning.compose

import androidx.compose.runtime.Composable

/**
 * Holds the composable lambdas of the reporting views as singletons,
 * so they are created once and reused.
 */
internal object ComposableSingletonsReportingComposableKt {
  /**
   * The body is empty, so calling this lambda draws nothing.
   */
  @JvmField
  var lambda_1: @Composable () -> Unit = {
  }

  internal fun getLambda_1(): @Composable () -> Unit = lambda_1
}
