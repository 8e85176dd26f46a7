/*
 * Enumerates the user-facing reasons a family write can fail, grouped by feature. Each case is a
 * singleton data object carrying a fixed message, so callers compare by identity and a `when` over
 * the sealed class can cover every case.
 */
package io.github.ixveren.jiarenxia.data

/** 写操作的业务失败；[message] 直接显示给用户。 */
sealed class FamilyError(val message: String) {
    // ── 成员 ──
    data object PersonNotFound : FamilyError("找不到这位家人")
    data object NameRequired : FamilyError("请填写姓名")
    /**
     * Nothing in this class checks the limits its messages state, so when a limit such as this 1
     * to 50 rank changes, the message has to be edited to match.
     */
    data object InvalidSiblingRank : FamilyError("排行需在 1 到 50 之间")
    data object InvalidBirthday : FamilyError("生日日期无效")
    data object EmptyPhoneNumber : FamilyError("手机号不能为空")
    data object DuplicatePhone : FamilyError("手机号重复")
    data object MultiplePrimary : FamilyError("只能有一个主号码")
    data object SelfAlreadyExists : FamilyError("「我」已经建立过了")
    data object CannotDeleteSelf : FamilyError("不能删除「我」")
    data object AvatarFailed : FamilyError("头像保存失败")
    data object SaveFailed : FamilyError("保存失败，请重试")

    // ── 关系 ──
    data object RelationshipNotFound : FamilyError("找不到这条关系")
    data object SelfRelation : FamilyError("不能和自己建立关系")
    data object DuplicatePair : FamilyError("两人之间已有关系")
    /**
     * Its message caps a person at two parents.
     */
    data object TooManyParents : FamilyError("最多只能有两位父母")
    /**
     * Its message covers a relation that would make someone their own elder.
     */
    data object AncestorCycle : FamilyError("关系形成了循环（不能成为自己的长辈）")
    data object SpouseAlreadyExists : FamilyError("已有配偶")
    data object GenerationConflict : FamilyError("辈分与已有关系冲突")
    data object NotSibling : FamilyError("只有兄弟姐妹才能设置长幼")
    data object NoSpouse : FamilyError("还没有配偶")
    /**
     * Its message caps a custom title at 12 characters.
     */
    data object InvalidCustomTitle : FamilyError("称呼最多 12 个字")
    data object CustomTitleOnSelf : FamilyError("不能给自己设置称呼")

    // ── 纪念日与提醒 ──
    data object InvalidDateType : FamilyError("不支持的日期类型")
    /**
     * Despite its name, its message speaks of any missing date, not only a birthday.
     */
    data object NoBirthday : FamilyError("还没有填写这个日期")
    data object NotDeceased : FamilyError("只有已故的家人才能设置忌日")
    data object InvalidReminderOffsets : FamilyError("提醒时间无效")

    // ── 孕期与出生 ──
    data object PregnancyNotFound : FamilyError("找不到这次孕期记录")
    data object PregnancyInvalidDate : FamilyError("孕期日期无效")
    data object PregnancyPersonIneligible : FamilyError("这位家人不能记录孕期")
    data object PregnancyAlreadyActive : FamilyError("已有进行中的孕期记录")
    data object BirthNoBabies : FamilyError("请至少添加一个宝宝")
    /**
     * Together with BirthNoBabies, the messages bound one birth record to between one and three
     * babies.
     */
    data object BirthTooManyBabies : FamilyError("最多添加三个宝宝")
    data object BirthOtherParentInvalid : FamilyError("另一位家长无效")
    data object BirthBabyIneligible : FamilyError("宝宝信息无效")

    // ── 清单 ──
    data object ChecklistNotFound : FamilyError("找不到这份清单")
    data object ChecklistItemNotFound : FamilyError("找不到这一项")
    data object ChecklistItemLinked : FamilyError("这一项已关联事务，不能删除")
    data object ChecklistGroupInvalid : FamilyError("分组无效")
    /**
     * Uses the same 1 to 30 length as InvalidTaskTitle and InvalidMedName, but is kept separate so
     * the message names the right kind of entry.
     */
    data object InvalidChecklistTitle : FamilyError("清单项名称需在 1 到 30 字之间")

    // ── 事务 ──
    data object TaskNotFound : FamilyError("找不到这件事务")
    data object InvalidTaskTitle : FamilyError("标题需在 1 到 30 字之间")
    data object InvalidTaskDate : FamilyError("日期无效")
    data object InvalidTaskAmount : FamilyError("金额无效")
    data object InvalidTaskNote : FamilyError("备注最多 200 字")
    data object InvalidTaskTime : FamilyError("时间无效")

    // ── 用药 ──
    data object MedicationNotFound : FamilyError("找不到这条用药")
    data object MedPersonDeceased : FamilyError("已故的家人不能添加用药")
    data object InvalidMedName : FamilyError("药名需在 1 到 30 字之间")
    data object InvalidMedDose : FamilyError("剂量最多 20 字")
    data object InvalidMedSpec : FamilyError("规格最多 20 字")
    data object InvalidMedPurpose : FamilyError("用途最多 30 字")
    data object InvalidMedNote : FamilyError("备注最多 200 字")
    /**
     * The stated course length runs from 1 to 365 days.
     */
    data object InvalidMedCourseDays : FamilyError("疗程需在 1 到 365 天之间")
    /**
     * The message allows at most four doses a day.
     */
    data object InvalidMedTimes : FamilyError("服药时间无效（每天最多 4 次）")
    data object InvalidMedStartDate : FamilyError("开始日期无效")
    data object InvalidMedRefillDate : FamilyError("续药日期无效")

    // ── 通话问题与事实 ──
    data object CallQuestionNotFound : FamilyError("找不到这个问题")
    data object CallQuestionTextInvalid : FamilyError("问题需在 1 到 40 字之间")
    /**
     * The stated cap is ten questions per person.
     */
    data object CallQuestionLimitReached : FamilyError("每人最多 10 个问题")
    data object FactNotFound : FamilyError("找不到这条记录")
    data object FactContentRequired : FamilyError("请填写内容")
    data object FactLabelRequired : FamilyError("请填写名称")
}
