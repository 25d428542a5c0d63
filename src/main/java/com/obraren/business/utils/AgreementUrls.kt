/*
 * Supplies the fixed addresses of the user agreement and privacy policy pages.
 */
package com.obraren.business.utils

/**
 * Addresses of the agreement pages. These are placeholders.
 */
object AgreementUrls {

    fun userAgreement(): String = "https://example.com/user-agreement"

    fun privacyPolicy(): String = "https://example.com/privacy-policy"
}
