package com.code.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import timber.log.Timber

object CountryCheck {

    /**
     * Returns true only when the detected code equals an entry of allowedCountries, and a null
     * list matches nothing. Entries must be lowercase, e.g. "gr" matches but "GR" never does.
     */
    fun isCountryAllowed(context: Context, allowedCountries: List<String?>?): Boolean {
        // The lookup order is SIM country, then the home operator's country code for CDMA phones
        // or the network country for others, then the configured locale, and finally "us". By the
        // loop below, countryCode is always a two-character lowercase string.
        val allowedCountryList = allowedCountries ?: ArrayList()
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // This is empty without a SIM, which fails the length check below.
        var countryCode: String? = tm.simCountryIso

        // Try get region if sim card unavailable.
        if (countryCode != null && countryCode.length == 2) {
            countryCode = countryCode.lowercase()
        } else {
            val code = tm.phoneType
            if (code == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = try {
                    // SystemProperties is hidden, so it is reached by reflection. A missing class
                    // or method throws and is caught below.
                    @SuppressLint("PrivateApi") val systemProperties = Class.forName("android.os.SystemProperties")
                    val method = systemProperties.getMethod("get", String::class.java)
                    val homeOperatorNumeric = method.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String
                    // The first three digits are the mobile country code, e.g. "310260" gives 310
                    // and so "US". A value shorter than three characters, or one with non-digits,
                    // throws and yields null.
                    val mcc = Integer.parseInt(homeOperatorNumeric.substring(0, 3))
                    // Table values are uppercase and get lowercased further down. Several codes
                    // share a country, e.g. 310 through 316 all give "US". An unlisted code yields
                    // null, so the locale is tried next.
                    when (mcc) {
                        202 -> "GR" // ΕΛΛΑΔΑ
                        204 -> "NL" // Ολλανδία
                        206 -> "BE" // Βέλγιο
                        208 -> "FR" // Γαλλία
                        212 -> "MC" // Μονακό
                        213 -> "AD" // Ανδόρα
                        214 -> "ES" // Ισπανία
                        216 -> "HU" // Ουγγαρία
                        218 -> "BA" // Βοσνία - Ερζεγοβίνη
                        219 -> "HR" // Κροατία
                        220 -> "RS" // Σερβία
                        222 -> "IT" // Ιταλία
                        225 -> "VA" // Βατικάνο
                        226 -> "RO" // Ρουμανία
                        228 -> "CH" // Ελβετία
                        230 -> "CZ" // Τσεχία
                        231 -> "SK" // Σλοβακία
                        232 -> "AT" // Αυστρία
                        234 -> "GB" // Ηνωμένο Βασίλειο
                        235 -> "GB" // Ηνωμένο Βασίλειο
                        238 -> "DK" // Δανία
                        240 -> "SE" // Σουηδία
                        242 -> "NO" // Νορβηγία
                        244 -> "FI" // Φινλανδία
                        246 -> "LT" // Λιθουανία
                        247 -> "LV" // Λετονία
                        248 -> "EE" // Εσθονία
                        250 -> "RU" // Ρωσία
                        255 -> "UA" // Ουκρανία
                        257 -> "BY" // Λευκορωσία
                        259 -> "MD" // Μολδαβία
                        260 -> "PL" // Πολωνία
                        262 -> "DE" // Γερμανία
                        266 -> "GI" // Γιβραλτάρ
                        268 -> "PT" // Πορτογαλία
                        270 -> "LU" // Λουξεμβούργο
                        272 -> "IE" // Ιρλανδία
                        274 -> "IS" // Ισλανδία
                        276 -> "AL" // Αλβανία
                        278 -> "MT" // Μάλτα
                        280 -> "CY" // Κύπρος
                        282 -> "GE" // Γεωργία
                        283 -> "AM" // Αρμενία
                        284 -> "BG" // Βουλγαρία
                        286 -> "TR" // Τουρκία
                        288 -> "FO" // Νησιά Φερρέ
                        289 -> "GE" // Γεωργία
                        290 -> "GL" // Γροιλανδία
                        292 -> "SM" // Άγιος Μαρίνος
                        293 -> "SI" // Σλοβενία
                        294 -> "MK" // Σκόπια
                        295 -> "LI" // Λιχενστάιν
                        297 -> "ME" // Μαυροβούνιο
                        302 -> "CA" // Καναδάς
                        308 -> "PM" // Σεν Πιερ και Μικελόν
                        310 -> "US" // Η.Π.Α.
                        311 -> "US" // Η.Π.Α.
                        312 -> "US" // Η.Π.Α.
                        313 -> "US" // Η.Π.Α.
                        314 -> "US" // Η.Π.Α.
                        315 -> "US" // Η.Π.Α.
                        316 -> "US" // Η.Π.Α.
                        330 -> "PR" // Πουέρτο Ρίκο
                        332 -> "VI" // Αμερικανικές Παρθένες Νήσοι
                        334 -> "MX" // Μεξικό
                        338 -> "JM" // Τζαμάικα
                        340 -> "GP" // Γουαδελούπη
                        342 -> "BB" // Μπαρμπάντος
                        344 -> "AG" // Αντίγκουα και Μπαρμπούντα
                        346 -> "KY" // Κέιμαν Νησιά
                        348 -> "VG" // Βρετανικές Παρθένες Νήσοι
                        350 -> "BM" // Βερμούδες
                        352 -> "GD" // Γρενάδα
                        354 -> "MS" // Μονσεράτ
                        356 -> "KN" // Άγιος Χριστόφορος και Νέβις
                        358 -> "LC" // Αγία Λουκία
                        360 -> "VC" // Άγιος Βικέντιος και οι Γρεναδίνες
                        362 -> "AI" // Ανγκουίλα
                        363 -> "AW" // Αρούμπα
                        364 -> "BS" // Μπαχάμες
                        365 -> "AI" // Ανγκουίλα
                        366 -> "DM" // Ντομινίκα
                        368 -> "CU" // Κούβα
                        370 -> "DO" // Δομινικανή Δημοκρατία
                        372 -> "HT" // Αϊτή
                        374 -> "TT" // Τρινιντάντ και Τομπάγκο
                        376 -> "TC" // Νησιά Τερκς και Κάικος
                        400 -> "AZ" // Αζερμπαϊτζάν
                        401 -> "KZ" // Καζαχστάν
                        402 -> "BT" // Μπουτάν
                        404 -> "IN" // Ινδία
                        405 -> "IN" // Ινδία
                        410 -> "PK" // Πακιστάν
                        412 -> "AF" // Αφγανιστάν
                        413 -> "LK" // Σρι Λάνκα
                        414 -> "MM" // Μυανμάρ
                        415 -> "LB" // Λίβανος
                        416 -> "JO" // Ιορδανία
                        417 -> "SY" // Συρία
                        418 -> "IQ" // Ιράκ
                        419 -> "KW" // Κουβέιτ
                        420 -> "SA" // Σαουδική Αραβία
                        421 -> "YE" // Υεμένη
                        422 -> "OM" // Ομάν
                        423 -> "PS" // Παλαιστίνη
                        424 -> "AE" // Ο.Α.Ε.
                        425 -> "IL" // Ισραήλ
                        426 -> "BH" // Μπαχρέιν
                        427 -> "QA" // Κατάρ
                        428 -> "MN" // Μογγολία
                        429 -> "NP" // Νεπάλ
                        430 -> "AE" // Ο.Α.Ε.
                        431 -> "AE" // Ο.Α.Ε.
                        432 -> "IR" // Ιράν
                        434 -> "UZ" // Ουζμπεκιστάν
                        436 -> "TJ" // Τατζικιστάν
                        437 -> "KG" // Κιργιστάν
                        438 -> "TM" // Τουρκμενιστάν
                        440 -> "JP" // Ιαπωνία
                        441 -> "JP" // Ιαπωνία
                        450 -> "KR" // Νότιος Κορέα
                        452 -> "VN" // Βιετνάμ
                        454 -> "HK" // Χονγκ Κονγκ (Κίνα)
                        455 -> "MO" // Μακάο (Κίνα)
                        456 -> "KH" // Καμπότζη
                        457 -> "LA" // Λάος
                        460 -> "CN" // Κίνα
                        461 -> "CN" // Κίνα
                        466 -> "TW" // Ταϊβάν
                        467 -> "KP" // Βόρειος Κορέα
                        470 -> "BD" // Μπαγκλαντές
                        472 -> "MV" // Μαλδίβες
                        502 -> "MY" // Μαλαισία
                        505 -> "AU" // Αυστραλία
                        510 -> "ID" // Ινδονησία
                        514 -> "TL" // Ανατολικό Τιμόρ
                         515 -> "PH" // Φιλιππίνες
                        520 -> "TH" // Ταϊλάνδη
                        525 -> "SG" // Σιγκαπούρη
                        528 -> "BN" // Μπρουνέι
                        530 -> "NZ" // Νέα Ζηλανδία
                        534 -> "MP" // Β. Μαριάνες Νήσοι
                        535 -> "GU" // Γκουάμ
                        536 -> "NR" // Ναούρου
                        537 -> "PG" // Παπούα Νέα Γουινέα
                        539 -> "TO" // Τόνγκα
                        540 -> "SB" // Νήσοι του Σολομώντος
                        541 -> "VU" // Βανουάτου
                        542 -> "FJ" // Φίτζι
                        543 -> "WF" // Ουαλλίς και Φουτούνα
                        544 -> "AS" // Αμερικανικές Σαμόες
                        545 -> "KI" // Κιριμπάτι
                        546 -> "NC" // Νέα Καληδονία
                        547 -> "PF" // Γαλλική Πολυνησία
                        548 -> "CK" // Νήσοι Κουκ
                        549 -> "WS" // Σαμόα
                        550 -> "FM" // Μικρονησία
                        551 -> "MH" // Νήσοι Μάρσαλ
                        552 -> "PW" // Παλάου
                        602 -> "EG" // Αίγυπτος
                        603 -> "DZ" // Αλγερία
                        604 -> "MA" // Μαρόκο
                        605 -> "TN" // Τυνησία
                        606 -> "LY" // Λιβύη
                        607 -> "GM" // Γκάμπια
                        608 -> "SN" // Σενεγάλη
                        609 -> "MR" // Μαυριτανία
                        610 -> "ML" // Μάλι
                        611 -> "GN" // Γουινέα
                        612 -> "CI" // Ακτή Ελεφαντοστού
                        613 -> "BF" // Burkina Faso
                        614 -> "NE" // Νίγηρας
                        615 -> "TG" // Τόγκο
                        616 -> "BJ" // Μπενίν
                        617 -> "MU" // Μαυρίκιος
                        618 -> "LR" // Λιβερία
                        619 -> "SL" // Σιέρα Λεόνε
                        620 -> "GH" // Γκάνα
                        621 -> "NG" // Νιγηρία
                        622 -> "TD" // Τσαντ
                        623 -> "CF" // Κεντρική Αφρικανική Δημοκρατία
                        624 -> "CM" // Καμερούν
                        625 -> "CV" // Πράσινο Ακρωτήριο
                        626 -> "ST" // Σάο Τομέ & Πρίνσιπε
                        627 -> "GQ" // Ισημερινή Γουινέα
                        628 -> "GA" // Γκαμπόν
                        629 -> "CG" // Δημοκρατία του Κονγκό
                        630 -> "CG" // Δημοκρατία του Κονγκό
                        631 -> "AO" // Ανγκόλα
                        632 -> "GW" // Γουινέα-Μπισάου
                        633 -> "SC" // Σεϋχέλλες
                        634 -> "SD" // Σουδάν
                        635 -> "RW" // Ρουάντα
                        636 -> "ET" // Αιθιοπία
                        637 -> "SO" // Σομαλία
                        638 -> "DJ" // Τζιμπουτί
                        639 -> "KE" // Κένυα
                        640 -> "TZ" // Τανζανία
                        641 -> "UG" // Ουγκάντα
                        642 -> "BI" // Μπουρούντι
                        643 -> "MZ" // Μοζαμβίκη
                        645 -> "ZM" // Ζάμπια
                        646 -> "MG" // Μαδαγασκάρη
                        647 -> "RE" // Ρεϊνιόν
                        648 -> "ZW" // Ζιμπάμπουε
                        649 -> "NA" // Ναμίβια
                        650 -> "MW" // Μαλαουί
                        651 -> "LS" // Λεσότο
                        652 -> "BW" // Μποτσουάνα
                        653 -> "SZ" // Εσουατίνι (πρώην Σουαζιλάνδη)
                        654 -> "KM" // Κομόρες
                        655 -> "ZA" // Νότια Αφρική
                        657 -> "ER" // Ερυθραία
                        702 -> "BZ" // Μπελίζ
                        704 -> "GT" // Γουατεμάλα
                        706 -> "SV" // Ελ Σαλβαδόρ
                        708 -> "HN" // Ονδούρα
                        710 -> "NI" // Νικαράγουα
                        712 -> "CR" // Κόστα Ρίκα
                        714 -> "PA" // Παναμάς
                        716 -> "PE" // Περού
                        722 -> "AR" // Αργεντινή
                        724 -> "BR" // Βραζιλία
                        730 -> "CL" // Χιλή
                        732 -> "CO" // Κολομβία
                        734 -> "VE" // Βενεζουέλα
                        736 -> "BO" // Βολιβία
                        738 -> "GY" // Γουιάνα
                        740 -> "EC" // Εκουαδόρ
                        742 -> "GF" // Γαλλική Γουιάνα
                        744 -> "PY" // Παραγουάη
                        746 -> "SR" // Σουρινάμ
                        748 -> "UY" // Ουρουγουάη
                        750 -> "FK" // Νήσοι Φακλάνδες
                        else -> null
                    }
                } catch (e: Throwable) {
                    // Any reflection, cast or parsing failure is logged and treated as no result.
                    Timber.e(e)
                    null
                }
            } else {
                // Non-CDMA phones use the registered network's country, which is empty when not
                // registered.
                countryCode = tm.networkCountryIso
            }
            // A CDMA or network result that passes here is only lowercased, and the locale is not
            // consulted.
            if (countryCode != null && countryCode.length == 2) {
                countryCode = countryCode.lowercase()
            } else
                countryCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From N on, the first locale of the list is used. Earlier versions expose
                        // only the single deprecated locale field.
                        context.resources.configuration.locales[0].country
                    } else {
                        context.resources.configuration.locale.country
                    }
            // A locale country can be empty, e.g. for a language-only locale, which ends in the
            // "us" default. Results accepted above pass this check again unchanged.
            if (countryCode != null && countryCode.length == 2) {
                countryCode = countryCode.lowercase()
            } else {
                // This is the default when every source fails, so such a device matches any
                // allowed list containing "us".
                countryCode = "us"
            }
        }

        // Null entries never match, since countryCode is non-null here.
        for (code in allowedCountryList) {
            if (code == countryCode) {
                return true
            }
        }
        return false
    }
}
