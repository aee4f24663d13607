package com.zendevia.datatracking.internal.filters;

public interface EventFilter {
}
