/*
 * Holds fixed checklist templates for the two ChecklistKind values and serves them per kind.
 * groupsOf gives the display order of group names, and itemsOf gives the items bucketed by
 * groupName in list order. A caller is expected to walk groupsOf and look each name up in the
 * itemsOf map. Because of that, every name in GROUP_ORDER and the POSTNATAL_GROUP_* constants must
 * equal, character for character, the groupName literals in the item lists, or the lookup finds
 * nothing.
 */
package io.github.ixveren.jiarenxia.domain.checklist

import io.github.ixveren.jiarenxia.core.model.ChecklistKind

/**
 * 备产模板数据:待产包([ChecklistKind.BIRTH_BAG])与出生后要办的事([ChecklistKind.POSTNATAL])。
 */
object ChecklistTemplates {

    const val POSTNATAL_TITLE = "出生后要办的事"
    const val POSTNATAL_PLATFORM_URL = "https://gjzwfw.www.gov.cn/col/col1460/index.html"

    /** 出生后要办的事:宝宝的。 */
    val POSTNATAL_BABY_ITEMS = listOf(
        TemplateItem("宝宝", "出生医学证明", "向分娩的医院或助产机构申领"),
        TemplateItem("宝宝", "申报出生登记（落户）", "《户口登记条例》第七条：婴儿出生后一个月以内申报出生登记"),
        TemplateItem("宝宝", "预防接种证", "《疫苗管理法》第四十七条：出生后一个月内到接种单位或出生医院办理"),
        TemplateItem("宝宝", "新生儿医保参保", "参保时间和缴费以当地医保部门通知为准"),
        TemplateItem("宝宝", "疫苗接种", "按接种单位的安排给这一条定下次接种日期"),
    )

    /** 出生后要办的事:妈妈的。 */
    val POSTNATAL_MOM_ITEMS = listOf(
        TemplateItem("妈妈", "产后复查", "按医院安排的时间复查"),
        TemplateItem("妈妈", "生育津贴申领", "申领条件和时间以当地医保部门规定为准"),
    )

    // 待产包出处
    const val BIRTH_BAG_TITLE = "待产包"
    const val BIRTH_BAG_PUBLISHER = "北京市卫生健康委员会"
    const val BIRTH_BAG_SOURCE_URL =
        "https://wjw.beijing.gov.cn/bmfw_20143/jkzs/jksh/202407/t20240701_3733742.html"

    // 出生后要办的事的分组名
    const val POSTNATAL_GROUP_MOM = "妈妈"
    /**
     * This must stay equal to the "宝宝" literal used in POSTNATAL_BABY_ITEMS, and likewise for "妈妈"
     * in POSTNATAL_MOM_ITEMS.
     */
    const val POSTNATAL_GROUP_BABY = "宝宝"

    /** 该类型目录的展示顺序组名(出生后两组:先宝宝后妈妈)。 */
    fun groupsOf(kind: ChecklistKind): List<String> = when (kind) {
        // GROUP_ORDER is declared further down. Reading it here still works because the object
        // initializes all its properties on first access, before any of its functions can run.
        ChecklistKind.BIRTH_BAG -> GROUP_ORDER
        // The when expressions here and in itemsOf must cover every ChecklistKind, so adding a
        // kind stops compilation until both handle it.
        ChecklistKind.POSTNATAL -> listOf(POSTNATAL_GROUP_BABY, POSTNATAL_GROUP_MOM)
    }

    /** 各类型目录条目,按组名分组(保持条目顺序)。 */
    fun itemsOf(kind: ChecklistKind): Map<String, List<TemplateItem>> = when (kind) {
        // groupBy keeps the first-appearance order of keys and the order of items within each
        // group. Here that gives keys "证件资料", "妈妈用品", "宝宝用品", with 5, 16 and 7 items.
        ChecklistKind.BIRTH_BAG -> BIRTH_BAG_ITEMS.groupBy { it.groupName }
        // Baby items are concatenated first, so the map keys come out as "宝宝" then "妈妈", matching
        // groupsOf.
        ChecklistKind.POSTNATAL -> (POSTNATAL_BABY_ITEMS + POSTNATAL_MOM_ITEMS).groupBy { it.groupName }
    }

    /** 待产包目录。 */
    val BIRTH_BAG_ITEMS = listOf(
        TemplateItem("证件资料", "夫妻双方身份证"),
        TemplateItem("证件资料", "医保卡"),
        TemplateItem("证件资料", "母子健康手册", "各地名称可能不同"),
        TemplateItem("证件资料", "产科病历和孕期检查资料"),
        TemplateItem("证件资料", "住院押金", "现金、银行卡或手机支付"),
        TemplateItem("妈妈用品", "洗漱用品"),
        TemplateItem("妈妈用品", "防滑拖鞋"),
        TemplateItem("妈妈用品", "带刻度水杯、吸管杯", "发动时和分娩后方便喝水"),
        TemplateItem("妈妈用品", "手纸、纸巾"),
        TemplateItem("妈妈用品", "饭盒"),
        TemplateItem("妈妈用品", "前扣款纯棉睡衣", "方便穿脱和哺乳"),
        TemplateItem("妈妈用品", "哺乳胸罩"),
        TemplateItem("妈妈用品", "纯棉内裤"),
        TemplateItem("妈妈用品", "防溢乳垫"),
        TemplateItem("妈妈用品", "腹带", "可自备，也可在医院购买"),
        TemplateItem("妈妈用品", "产妇卫生巾"),
        TemplateItem("妈妈用品", "一次性护理垫"),
        TemplateItem("妈妈用品", "便盆"),
        TemplateItem("妈妈用品", "一次性马桶垫"),
        TemplateItem("妈妈用品", "补充体力的食物", "如鸡蛋、巧克力、牛奶"),
        TemplateItem("妈妈用品", "手机和充电器"),
        TemplateItem("宝宝用品", "包被、包单、帽子", "不少医院可现场购买，先问分娩医院"),
        TemplateItem("宝宝用品", "婴儿衣服", "一般不能带进产房和手术室，回病房后再穿"),
        TemplateItem("宝宝用品", "新生儿纸尿裤"),
        TemplateItem("宝宝用品", "婴儿湿纸巾、棉柔巾"),
        TemplateItem("宝宝用品", "澡盆"),
        TemplateItem("宝宝用品", "婴儿小梳子"),
        TemplateItem("宝宝用品", "婴儿沐浴露、润肤露"),
    )

    /** 待产包目录组名的稳定顺序。 */
    val GROUP_ORDER = listOf("证件资料", "妈妈用品", "宝宝用品")

    /**
     * A data class, so items compare by value. note defaults to null for entries that carry no
     * hint.
     */
    data class TemplateItem(
        val groupName: String,
        val title: String,
        val note: String? = null,
    )
}
