/*
 * Request body holding the user ids to look up.
 */
package com.obnevio.supernote.comment.data.entity

import androidx.annotation.Keep

@Keep
data class MemberIdsRequest(val userIds:List<Int>)
