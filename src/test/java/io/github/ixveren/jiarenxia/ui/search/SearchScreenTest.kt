/*
 * Seeds a self with a mother and a father, then opens search from the main screen. It filters by
 * one character of the mother's name and opens her entry. The test checks that the father's row
 * disappears and that the detail screen lists self by relation.
 */
package io.github.ixveren.jiarenxia.ui.search

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitGone
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J8：搜「梅」只剩张梅，点开是她的详情。 */
    @Test
    fun searchFindsAndOpensMember() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        AppHarness.seedRelative(self, RelationRole.FATHER, "王大明")
        // AppHarness.launch is called without extras, so the app starts on its default screen,
        // where the search entry is.
        AppHarness.launch().use {
            compose.clickText("搜索")
            compose.onNodeWithTag("search_query").performTextInput("梅")
            // The filter has taken effect once the father's row, whose name lacks the query,
            // leaves the list.
            compose.awaitGone("父亲 · 王大明")
            compose.clickText("母亲 · 张梅")
            // On the mother's detail screen, self is listed as her son.
            compose.awaitText("儿子 · 王小明")
        }
    }
}
