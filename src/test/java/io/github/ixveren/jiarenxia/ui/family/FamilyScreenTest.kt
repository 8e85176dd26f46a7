/*
 * Checks the family tab after seeding self, a mother with a phone number, the contact plan value
 * 7, and a call logged 10 days ago. Each awaited text corresponds to one of the marks listed in
 * the test's comment.
 */
package io.github.ixveren.jiarenxia.ui.family

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FamilyScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J7：家庭 Tab 列出本人与家人（称谓 · 姓名）、代数，默认电话给出拨号，久未联系有标记。 */
    @Test
    fun familyTabListsMembersWithMarks() {
        val self = AppHarness.seedSelf("王小明")
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅", phone = "13800000000")
        // Milliseconds in a day, so 10 * day is 864 000 000 ms, and the logged call is dated
        // exactly ten days before now.
        val day = 24L * 3600 * 1000
        runBlocking {
            val contacts = AppHarness.component.contactRepository()
            // The plan value 7 together with a call 10 days old produces the "10 天没联系了" mark
            // awaited below.
            contacts.setPlan(mom, 7)
            contacts.logContact(mom, ContactMethod.CALL, null, System.currentTimeMillis() - 10 * day)
        }
        AppHarness.launch().use {
            compose.awaitText("我 · 王小明")
            compose.awaitText("· 张梅", substring = true)
            // Self and mother form two generations.
            compose.awaitText("2 代同堂", substring = true)
            compose.awaitText("打电话")
            compose.awaitText("10 天没联系了")
        }
    }
}
