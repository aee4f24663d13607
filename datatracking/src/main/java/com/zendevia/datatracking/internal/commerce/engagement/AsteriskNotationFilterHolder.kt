/*
 * Holds one AsteriskNotationFilterMatcher, exposed unchanged as a read-only property.
 */
package com.zendevia.datatracking.internal.commerce.engagement

import com.zendevia.common.AsteriskNotationFilterMatcher

internal class AsteriskNotationFilterHolder(
    val asteriskNotationFilterMatcher: AsteriskNotationFilterMatcher
)
