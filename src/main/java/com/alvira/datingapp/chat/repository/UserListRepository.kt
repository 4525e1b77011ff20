/*
 * Fetches lists of users from the server and pages the current user's likes, visits and favorites.
 * loadRelations reads the cached relations first. Depending on a per-type completion flag kept in
 * AppState, it then asks the server for the rest of the page, saves each result through
 * RelationRepository and updates that flag. The other methods pick a request object and pass it to
 * execute. getUsersByFilter first loads the current user when no filter is given.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.model.Country
import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.model.SearchSettings
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.ApiRequest
import com.alvira.datingapp.network.request.GetHotspotsRequest
import com.alvira.datingapp.network.request.GetNewUsersRequest
import com.alvira.datingapp.network.request.GetRadiusStreamRequest
import com.alvira.datingapp.network.request.GetRelationsRequest
import com.alvira.datingapp.network.request.GetUsersByFilterRequest
import com.alvira.datingapp.network.request.GetUsersByLocationRequest
import com.alvira.datingapp.network.request.GetTopUsersRequest
import com.alvira.datingapp.payments.methods.PagedList
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.storage.db.AppDatabase

class UserListRepository(context: Context) : BaseRepository(context) {

    fun getUsersByLocation(city: String, country: String, isSuper: Boolean, offset: Int, limit: Int, callback: ResultCallback<List<User>>) {
        execute(
            if (city.isEmpty()) {
                // An empty city selects the radius stream and ignores country.
                // GetRadiusStreamRequest takes limit before offset, while
                // GetUsersByLocationRequest takes offset before limit.
                GetRadiusStreamRequest(context, isSuper, limit, offset)
            } else {
                GetUsersByLocationRequest(context, city, country, isSuper, offset, limit)
            },
            callback
        )
    }

    fun loadRelations(state: ActivityType, lastRelationTs: Long, limit: Int, callback: ResultCallback<PagedList<MatchState>>) {
        runInBackground {
            val relationItemDao = AppDatabase.getDatabase(context).getRelationItemDao()
            // A timestamp of 0 or less means the first page; a positive one continues the cache
            // after lastRelationTs.
            val cached = if (lastRelationTs > 0) {
                relationItemDao.listPaged(state, limit, lastRelationTs)
            } else {
                relationItemDao.listByFilter(state, limit)
            }

            val appState = AppState.get(context)
            // Starts from the stored flag for this type. Types without a flag count as false,
            // which allows a server request.
            var hasMore = when (state) {
                ActivityType.GET_LIKE -> appState.likesComplete
                ActivityType.GET_VISIT -> appState.visitorsComplete
                ActivityType.FAVORITE -> appState.favoritesComplete
                else -> false
            }

            var lastTs = lastRelationTs
            if (cached.isNotEmpty()) {
                // The cached part is posted at once, so callback may receive two results: this one
                // and the server page. Its flag is true only when the stored flag is set and the
                // cache held fewer than limit rows.
                callback.postResult(PagedList(cached, hasMore && cached.size < limit))
                // The server page continues after the timestamp of the last cached entry.
                lastTs = cached[cached.size - 1].timestamp
            }

            // Load the rest of the page from the server unless everything is already stored
            if (cached.size < limit && !hasMore) {
                // Example: with limit 10, 4 cached rows and the flag false, 6 users are requested
                // after the 4th row's timestamp. If 3 come back, 3 < 6 sets the type's flag and
                // those 3 are posted with true. If 6 come back, the flag stays false and they are
                // posted with false. The server page holds only the new relations, not the cached
                // ones.
                val loadLimit = limit - cached.size
                val relations = ArrayList<MatchState>()
                ApiRequest.send(GetRelationsRequest(context, state, lastTs, loadLimit), object : ApiCallback<List<User>> {
                    override fun onSuccess(result: List<User>) {
                        hasMore = result.size < loadLimit
                        if (hasMore) {
                            when (state) {
                                ActivityType.GET_LIKE -> appState.likesComplete = true
                                ActivityType.GET_VISIT -> appState.visitorsComplete = true
                                ActivityType.FAVORITE -> appState.favoritesComplete = true
                                else -> {}
                            }
                        }
                        // Each user is saved as a relation of this state, so a later call with the
                        // same state can serve it from the cache.
                        val relationRepository = RelationRepository(context)
                        for (user in result) {
                            val rel = MatchState.create(state, user)
                            relations.add(rel)
                            relationRepository.saveRelation(rel)
                        }
                        callback.postResult(PagedList(relations, hasMore))
                    }

                    override fun onErrorCodes(errorCodes: List<Int>) {
                        callback.postErrorCodes(errorCodes)
                    }

                    override fun onError(e: Exception) {
                        callback.postException(e)
                    }
                })
            } else if (cached.isEmpty()) {
                // Reached when nothing is cached and the flag is already set. It posts an empty
                // page with true so the callback still gets a result. A full cached page, or a
                // partial one with the flag set, gets only the post above.
                callback.postResult(PagedList(cached, true))
            }
        }
    }

    fun getHotspots(callback: ResultCallback<List<Country>>) {
        execute(GetHotspotsRequest(context), callback)
    }

    fun getRecommendedUsers(callback: ResultCallback<List<User>>) {
        execute(GetNewUsersRequest(context), callback)
    }

    fun getUsersByFilter(from: Int, count: Int, callback: ResultCallback<List<User>>, filter: SearchSettings?, onlineOnly: Boolean) {
        // Without a filter, the current user is loaded and the request is sent from onBeforeResult
        // using that user's saved filter. Otherwise the given filter is used directly.
        if (filter == null) {
            val userRepository = UserRepository(context)
            userRepository.loadUser(object : ResultCallback<User>() {
                override fun onBeforeResult(user: User) {
                    execute(GetUsersByFilterRequest(context, user.filter, from, count, onlineOnly), callback)
                }
            })
        } else {
            execute(GetUsersByFilterRequest(context, filter, from, count, onlineOnly), callback)
        }
    }

    fun getTopUsers(from: Int, count: Int, callback: ResultCallback<List<User>>) {
        execute(GetTopUsersRequest(context, from, count), callback)
    }
}
