/*
 * Two-argument check that passes barcode and name straight to Repo.isYeojuProduct.
 */
package kr.normevia.b2b

internal object YeojuProductCheck : Function2<String, String, Boolean> {
        override fun invoke(bc: String, nm: String): Boolean = Repo.isYeojuProduct(bc, nm)
    }
