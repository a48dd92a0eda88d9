/*
 * Decides how many items a browse may page through and whether another page is needed; forServer
 * returns the search policy with limit 1, a per-model policy, or the 2000 default.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import utils.AppUtils2

internal class BrowsePolicy(
	val limit: Int = 2000,
) {

	fun hasMorePages(
		response: NasResponse,
		list: List<*>?,
		totalMatches: Int
	): Boolean {
		// A limit of 1 stops paging; otherwise, say, 200 received of 500 with a non-empty page
		// continues.
		return limit > 1 &&
			response.size() < totalMatches &&
			!AppUtils2.isEmpty(list)
	}

	fun countItems(response: NasResponse): Int {
		return response.size()
	}

	companion object {
		// 默认策略
		private val DEFAULT: BrowsePolicy = BrowsePolicy(2000)

		// 搜索策略
		private val SINGLE: BrowsePolicy = BrowsePolicy(1)

		// 不同设备策略
		private val MODEL_LIMITS: HashMap<String?, BrowsePolicy> = HashMap<String?, BrowsePolicy>().apply {
			put("Kodi", BrowsePolicy(200))
		}

		fun forServer(server: NasServer?, isSearch: Boolean): BrowsePolicy {
			return if (isSearch) SINGLE
			else MODEL_LIMITS.getOrDefault(server?.modelName, DEFAULT)
		}
	}
}
