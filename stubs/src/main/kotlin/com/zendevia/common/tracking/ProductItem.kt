// Stand-in for the SDK's tracking model (com.zendevia.common.tracking): a purchased product.
package com.zendevia.common.tracking

data class ProductItem(
    val productId: String,
    val sku: String?,
    val price: Double,
    val quantity: Int,
    val productName: String? = null,
)
