package com.zendevia.datatracking.internal.commerce;

public interface CommerceModule {
}
