/*
 * Loads Instagram media by one of two paths, chosen on each call from the current config. When the
 * login rule asks for web view data, the selector's encrypted fields are decrypted into a parser
 * that drives a web view scrape. The scraped result is then mapped, cookies are cleared when each
 * attempt ends, and an error mapper decides on retries. Otherwise a short code is taken from the
 * link, sent to the media page endpoint and the response is mapped. The parser, result holder and
 * stop flag are created per call and shared only with that call's web view action.
 */
package app.clips

import android.os.Build
import com.code.data.datastore.ConverterMapper
import com.code.data.datastore.DataStoreDependencies
import com.code.data.datastore.InstagramResponseMapper
import com.code.data.datastore.ScrapWebViewAction
import com.code.data.datastore.ZipWithErrorMapper
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.code.domain.logic.utils.NetworkUtils
import com.code.domain.logic.utils.RxUtils
import com.google.gson.reflect.TypeToken
import failures.NetworkException
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlin.jvm.internal.Ref
import timber.log.Timber
import app.media.MediaLoader
import java.util.concurrent.atomic.AtomicBoolean

class InstagramMediaSource (
    private val dataStore: DataStoreDependencies
) : MediaLoader {

    override fun loadMedia(mediaUrl: String): Flowable<MediaFile> {
        val config = AppConfigRepository.currentConfig
        // With no Instagram selector in the config, a local one is used with empty parser,
        // watch-resource and converter fields and with ads and the PC user agent off; which branch
        // it then takes depends on the default rlgnInfo of ContentSelector.
        val insSelector = config.ins ?: ContentSelector().apply {
            parser = ""
            ws = "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5zgGbZxw++PPCHzFdtxkZdPyLqexIbFaZhUCixHyA1n5aAALphrVIOKK5EQw77nYiWMLIJ4AtoVXIaGKId9vBTCpyUEyqnS0YmC3z1DCbasdlNOS5bz4rlWhuIUNwKDjWAQj5LJmVhrDXaRPk03BoTbUIVnyG8T/XuCBCwVOjWy1QoID9S1+OWlBwM3YxITrdZDKs5hS9dusw4xCXfXoyliscBJV86zSS9OZqOmEx210Drvmhy0zshZ1fB0na1wQ4HmeW+eyLTiTOqjexzgviDu7qVsTQpSkxzbcyTtG6CqUR6wW6rDvmATZYmvaIXGfFI6R8bgqfcX3KxxBphkUjUlZTgtsp22NgNnBocoG2ZuthN9TtGHgAJ0uEPIy5bKPy9VmHvRzsI8XBoYygCrurLqbopVUZOtyNeGRZIV1jCsP37axpMkvnHuE/5/fijIkF97Ozsrdykd+Ctjn8hFYwYMghRkSN64NIUJEXWMVkwQeROWePcYIES+2H4jyyB1TD30nr08+EaoEy3fb0rs7x6d+GpG2IacycNApdEUaAo1I789WWon9HWub5K/x8ee5Ue6FSUUocHt5++p70ysXoOzw0OP5eOzuWRoSPzYZjMzSUcKQGDzJgpu8xQFyIKeqqflbb+9Jru0l47Ocpm3dqNowZ2WO+MBUXcAbWU5/QCcealoSadF+tGdXFWeX5Wn6LyvGIl0Fv+MIjrsD/bIhbmZMD6cgg6BCakCqETa/1wZqLFrRrogMiC26/Jb+Ix8BZkw8Naci49+NDAeAHUiRUq+hASmgXAbHmtJ37dSksrxNtVucM/1c16aLyJ+3dhdmIJGdNnFyniolBjs5IEeOeuYIIZxlKDPwJPYa2BtA7OVfY5Y69NOUJ7N5HBsxovISLN53Br3ulB8vp3DgNlrhM0y3vqJaGAOreryb3XiwA7+I3hME/CsZUtjhGrSktxa25fDNRs8kUrc4mPRfDykxpYy8ISUnEiwJNPuAhZG8uLu1HKhndEcHyMRcXZtlo0wKDpTKecYQc7T2mCzSB4g07bO38fKRO0C66n6Y3fILxcr9QMNibyuDnEshBknhFlT6YsV8zT+wCWnMgCI8c2VPibXXviybna2RK/fZONbnfx3yKCqJXnVqvjkt9yryGfASYSIipd9dziF75a/pWv2iXVzAXxOBDFojwv0yYRMPCNLpUgbWaTshlRnc3HtCM/v569DXsDS5UHxNebAvJLAah9vrAdHdDqEfcFyM6r5KQ1B9kSVzPzIwOvBQ+tBHs+N4xdKBmLCG9jy+sW9TTk/K4RJrPELGoXHANNEjlkgN5IDXZdjKTES5Ge0VU7e9xdJdJMIi+5+F01uWoRoXrcoA3nqinkTc57dzQZzZzVhJeRA0wSq+C3CXbyj5Z4oP/IMIQMBDDDioJiE9dA578hTMHA168Oz8N3QliUEExWi6QUc0zo1CuIl+pB93trJnDCe3cH8k8oTRghs7zO4jEkbu12ifSXsboIIWr60hoj/86SaImZ7uIsuHh5VSCXsOrTlDdMf5RXHl7URqkS6+4L6MFtnwi0jXKvAcrquoZfFjX8V/gIvI/hlbsH3HH2zhcK9OaJGDh3RXegm8kgqu9R/son9utndTX0NR+1YD1Ra7bxTwzF3OPx2AztE72wbGHP50vdi4s1fgDSSqBuNwsgOXRoiuvXcoF69j4u72lll2XAsLJ/XpduZTYEtrNhnR0mVmQKehGL3Xh9IP2q5/y1I0sPeHrDcO6Tkn3bXvDlNcwqCEF7E5xKRhJC4faZWrFey6DhjtBRxRt8XPHzfoEstlnvttHEK4mdvLz0KoqQbPMXS1wzDWqukKzMGg3+0GrQKQgrUUFvoAE114BPwXo0junH6otxaYlbuKPg8oIE339nfWUXKO3tJQvUWqTkDkfVvOKMdCmEp2dYOWIz5ZeaAuc0Y4U/eCzKc2TtuQwUFrr/o5egnJ9LGgiqCYUgPW7qDjntcq2ZlpC/aYSR5bbr0wae4b5FvtqZJeqHb7Gu7LQgPLiSs/oSTCBAPbezdEMDj8zKXjsI9e6PWvH0JedrJcsqteulwIs8UfLXOlvtVTiFcQ3U3fibkTxAheo7Hf976Sc4oP1L8QPD294xm0n1fOefApQ/FU1HSkREQQ7e/+EQLyk1jzkZcw1a3GGP0pv2SL9fLWEDluncoXDiYhlc1BADZ1We5wINOCdJl5gX+8JGtpVtGpaEZV0i+5z9Dl115TBlxy+W2U7z5+hjbICnCIcLsNf6EsooyNSzE1lfqbglmKdSF8TmWAEhLvBDYlhyCTaXuo2FpfYeBkY5vCLYsKfMthdCiqTL6IKu0ITXS0ExYhcS6nykuAw8OOHmBKm66SpjfaOL72pZHTmO2IeEcwMO+coaIjJRyQ0pRxesbw+/eQHv2ZSczYc45C+8/w+ZAV7V8lHjunFjqE7t163JQj8JAFwASX1rZwpJz4qfdi/DJCThjbxRIMEO1K1zw/KcL6/LiaBRtlClpjHd3YdTqRmRjCZzDiQaqs/SH+OQEdP02OM4EYKjU6S8Rm4f+Se19DsGToEVP39cfe+R2TEbYAZkcYGj1jqjpAlGuAl4i2GpNxzB0j5JYrNl8vBqaYbmfmwc6SgqV8MJsyX2xRVlR0Vp7SP1ksLtBL/cVSWL/D5zTlTfFtV4UNo3ivMsqyStSGKD0+zvPg5Zo33fbFbBNpWnb0kMmj5i3qarWpgRrZnybEAF16UFzmNsAQNzm/upXLE7dMUsZ1nOB2sZbW9Hk9Yq3LMQID6ygLeXP5ObJJ9PvEPpOpRZ4/Hh6R4goMS//6y4yEMsM8iYeMqakWTH4fMMAYmAGv62cytNyix7PX+NqS9IxUAb47E9idpYl+l7ILmx27niZWDSe883C3Tjuf5dqQzdbpFabz/+d3ymaRPcLOnUO/yJAydAug9Y9DdiyYUdK20pfm77TRSr4KBXe8wtAtb/wR1EHJpZY41jl5fRlmKY7UX+5I3YXn2T4JLHjK6WyOyXHcBddfs8BAVDw8D0fermyskdW46F4J2kW85hg9wv2UUcgBSzROMTRqgV2rdv1aQD8q/V741mjYZRQHS2Eejjo8VuVFLCDpQQYbWWdjEoEjt/Q5hl/gw7Id+6uQgJ5FlYXGct09tRW2BMsQqTovULBqHINpx9XPcY8iqGYYM2qlbVajPoPG6a9LZB/4Z64YeXyL6oX4Ij/m4SsMMFD3x8oegPn6TwjkekWp8cuWYkgXS3px9yZLMxqr9/At5OElBK2CF97gA4Z76a/1kJ6b3/TrN6a1NNfO15vxQUVKc/RZXFXzj/GWVeKTA9JFxzfY+wlL+Xw+u3F7TX0XrX06VWrPy0+O/6zSMX63keynXugEDFan+z4RQuXuU4Meb2usyCY/0mR8SBSjr5JgkX9wyCP95rZt9we0ILjtxc24SO9eCju0uJkNL9dxifdPyRJNwCdWDMkcdhRtL1mKugpJSVOqRgv1dU7SRcxBNm+S012ykcRlhjjiQOVlxwOlnyBL1Kd544hK8+W0TT7bUMgytA5O9K+MyE+VMuxmexKf10zExm5q/kR5XxR0OaFv3svk7k7qiiIxSx7NmqKTAgRuxxIXOSUGHD89kQyyW7T6y0n8Ii63Ley4+FcbqOsuARCcAAic+4j2L/hJJFdQQ3dX6MTXYF1K+pZMGHsWrqHV5zH0xjD6zkHZtjgM2B+dEOUklQkho9+JItoWSBuNdHeSnC08Y7+RGnuVK0sXR+iN6MaEzEEqCdq6wQlXI7KruUJWfyRj215q9Rm2BFmCqzkSxamIAhOuFhlABpTYYrZ3lAmoPGfvy+P65GHiB2iPDst/ekuGCvMmROiF1wLQycyDK+gm9Ktey0Gifive/t5kkgZIf20s01Wx/4t7hDqEJVsxhn/QHIva0TrdFY4UbV/fN8wkJAiDhj2Z1h2xLcHSa8g8pIvJbmRc1rRKr3yyMgd/pFUh/eguuWQVA1h2R/GQ3nrvsnE49aW9abQV/UGP2RC5v6SWdvOGkYXhb/WPJBJrv7x7Y2xg6lP+mIXpYl2o56+sKcuw0mK/AroEqxwj5ixKO1g+esW22DLNl4mMZD4GMxrd6I+6bm63dqdRapOTNXFucFl5YUxvXJHnh+s80cn8StkIDui+z0AfX9fy9UqMxr45Lu5iGLXC+m1hQhDYr88Ta7JHTIp/G2/vJiZ544aDjdThZ+oHZQ5I32enW/bcbwDn9BYcen18BnWxIBmiKHehuBNn3EEa3In5gF3t3bdrLkVyH0XkDYCFpgkz+CEon0smTbN4WCO6x/OuAkH/mvkq7bbLGnQkkxMuDojR0Sm/bZTOXWaNqQZbD8Ksmr/VHlnSE1daaVFqXIOA6QTEYllV7+SHlkIEUHZTcMc7GNNo5FT6Vz5WNsOKL7+dmjBl+WIE+yDWMoUayuKVGGXkPyddGtreOSCbqTow+c6w=="
            wr = ""
            cv = ""
            allowAds = false
            useUAPC = false
        }

        val rule = insSelector.rlgnInfo
        val context = dataStore.context
        // Only an explicit true takes the web view path; a missing rule or a null or false flag
        // falls through to the short code request.
        if (rule?.rqLgnDtaWw == true) {
            val mediaParser = ContentParser()
            mediaParser.script =
                EncryptUtils.CipherHelper.decrypt(insSelector.parser, null, null)

            mediaParser.webviewScript =
                EncryptUtils.CipherHelper.decrypt(insSelector.ws, null, null)
            val jsonWR = EncryptUtils.CipherHelper.decrypt(insSelector.wr, null, null)
            val wrType = object : TypeToken<List<String>>() {}.type
            // A null result from deserialize is replaced by an empty list, so the scrapper and
            // parser always get a list of watched resources.
            mediaParser.watchResources =
                (dataStore.dataUtils.deserialize(jsonWR, wrType) ?: arrayListOf<String>()) as ArrayList<String>

            val jsonCV = EncryptUtils.CipherHelper.decrypt(insSelector.cv, null, null)
            val cvType = object : TypeToken<HashMap<String, String>>() {}.type
            // Same fallback as for the watch list: a null result becomes an empty map, so the
            // parser always has a converter map.
            mediaParser.urlConverter =
                (dataStore.dataUtils.deserialize(jsonCV, cvType) ?: hashMapOf<String?, String?>()) as HashMap<String?, String?>

            // The remaining flags and delays are copied unchanged from the selector, so the
            // fallback selector's ads and PC user agent settings stay off.
            mediaParser.useUAPC = insSelector.useUAPC
            mediaParser.allowAds = insSelector.allowAds
            mediaParser.wsDelay = insSelector.wsDla
            mediaParser.wsjnDelay = insSelector.wsjnDla
            mediaParser.vidato = insSelector.vidato

            // This check throws straight out of loadMedia rather than as a Flowable error, so
            // callers see it before subscribing and the error mapper below never gets it.
            if (!NetworkUtils.isOnline(context)) throw NetworkException("Network is not connected")
            Timber.d("Instagram try using web view")
            // The scrapper and the parser are given the same watch-resource list object.
            val webViewScrapper = WebViewScrapper(mediaParser.watchResources)

            // Created per call and handed to the action, so each load has its own stop signal
            // starting at false.
            val stopWebview = AtomicBoolean()
            stopWebview.set(false)

            // Holds the result captured by the web view action
            val webViewResult = Ref.ObjectRef<WebViewResult?>()
            // The action receives the scrapper, parser, link, result holder and stop flag, so all
            // of these are shared between this call and the web view work it runs.
            val webViewAction =
                ScrapWebViewAction(
                    webViewScrapper,
                    dataStore,
                    mediaUrl,
                    mediaParser,
                    webViewResult,
                    stopWebview
                )
            // LATEST keeps only the newest item when downstream is slow. doFinally runs on
            // completion, error or cancel and sits before retryWhen, so each failed attempt clears
            // cookies before ZipWithErrorMapper resubscribes. The whole chain then runs again on
            // the post-execution scheduler.
            return Flowable.create(RxUtils.onSubscribe(webViewAction), BackpressureStrategy.LATEST)
                .map(ConverterMapper(dataStore.webViewResultMapper))
                .doFinally { webViewScrapper.clearCookies() }
                .subscribeOn(dataStore.postExecutionThread.scheduler)
                .retryWhen(ZipWithErrorMapper<Any, Any>(dataStore))
        } else {
            // Post, tv and reel links; group 2 holds the media short code
            val pattern = AppConfigRepository.currentConfig.instagramVideoPattern
                ?: ".*/(p|tv|reel)/([^/]+)[/\\?].*"
            val result: MatchResult? = Regex(pattern).find(mediaUrl)
            // The value is null when nothing matched, which sends the call to the error branch
            // below.
            val shortcode = result?.groups?.get(2)?.value
            if (shortcode != null) {
                // This reads config.ins, not insSelector, so when the config has no selector the
                // mobile user agent is always used.
                val userAgent = if (config.ins?.useUAPC == true) {
                    context.getString(R.string.user_agent_string_pc)
                } else {
                    // The mobile user agent string is filled with the OS release, device model and
                    // build display of the running device.
                    context.getString(
                        R.string.user_agent_string,
                        Build.VERSION.RELEASE,
                        Build.MODEL,
                        Build.DISPLAY
                    )
                }
                // The request carries only the short code, the fixed argument 1 and the chosen
                // user agent. Each emitted response is turned into a media file by
                // InstagramResponseMapper using the shared mapper.
                return dataStore.service.getMediaPage(
                    shortcode,
                    1,
                    userAgent
                ).map(
                    InstagramResponseMapper(
                        dataStore.mapper
                    ))
            } else {
                // Unlike the offline check, this failure is delivered as a stream error, so
                // callers see it only when they subscribe.
                return Flowable.error(IllegalArgumentException("Could not parse Instagram media short code $mediaUrl"))
            }
        }
    }
}
