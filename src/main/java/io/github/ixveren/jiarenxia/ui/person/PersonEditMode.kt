package io.github.ixveren.jiarenxia.ui.person

/**
 * 成员信息页三态语义。
 */
enum class PersonEditMode {
    /** 编辑自己 */
    SELF,

    /** 新建成员 */
    NEW,

    /** 编辑已保存成员 */
    EDIT,
}
