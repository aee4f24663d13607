// Stand-in for the SDK's product model (com.zendevia.common.product).
package com.zendevia.common.product

enum class CurrencyCode { USD }

class Product
