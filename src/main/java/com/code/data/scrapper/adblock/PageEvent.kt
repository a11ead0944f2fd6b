/*
 * Enumerates page lifecycle events, each with a title that serves as its string form.
 */
package com.code.data.scrapper.adblock

enum class PageEvent(val title: String) {
   GENERAL("onWebEvent"),
   DOM_LOADED("onDOMLoaded"),
   COMMIT_VISIBLE("onPageCommitVisible"),
   LOAD_RESOURCE("onLoadResource"),
   FINISHED_LOAD("onPageFinished");

   companion object {
      /**
       * Matches case-insensitively on title or constant name, so "onpagefinished" and
       * "finished_load" both give FINISHED_LOAD, and no match gives null.
       */
      fun fromString(text: String): PageEvent? {
         var result: PageEvent? = null
         for (status in values()) {
            if (status.title.equals(text, true) || status.name.equals(text, true)) {
               result = status
            }
         }
         return result
      }
   }

   override fun toString(): String {
      return title
   }
}
