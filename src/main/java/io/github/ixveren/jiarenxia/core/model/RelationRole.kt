/*
 * Maps a person's role toward an anchor person onto a directed RelationshipSpec, and gives each
 * role a display label and a gender. Children reverse the direction, so the anchor becomes the
 * source of a PARENT link. Sibling roles record age order from the person's side.
 */
package io.github.ixveren.jiarenxia.core.model

enum class RelationRole(val label: String, val gender: Gender) {
    FATHER("父亲", Gender.MALE),
    MOTHER("母亲", Gender.FEMALE),
    SON("儿子", Gender.MALE),
    DAUGHTER("女儿", Gender.FEMALE),
    HUSBAND("丈夫", Gender.MALE),
    WIFE("妻子", Gender.FEMALE),
    ELDER_BROTHER("哥哥", Gender.MALE),
    ELDER_SISTER("姐姐", Gender.FEMALE),
    YOUNGER_BROTHER("弟弟", Gender.MALE),
    YOUNGER_SISTER("妹妹", Gender.FEMALE),
    BROTHER("兄弟（长幼未知）", Gender.MALE),
    SISTER("姐妹（长幼未知）", Gender.FEMALE),
    ;

    fun toRelationshipSpec(personId: String, anchorId: String): RelationshipSpec = when (this) {
        FATHER, MOTHER -> RelationshipSpec(personId, anchorId, RelationshipType.PARENT, null)
        // The ids are swapped so that PARENT still reads as "source is parent of target", with the
        // anchor as the parent.
        SON, DAUGHTER -> RelationshipSpec(anchorId, personId, RelationshipType.PARENT, null)
        HUSBAND, WIFE -> RelationshipSpec(personId, anchorId, RelationshipType.SPOUSE, null)
        // For example, ELDER_SISTER yields OLDER, which means the person is older than the anchor.
        ELDER_BROTHER, ELDER_SISTER -> RelationshipSpec(personId, anchorId, RelationshipType.SIBLING, RelativeAgeOrder.OLDER)
        YOUNGER_BROTHER, YOUNGER_SISTER -> RelationshipSpec(personId, anchorId, RelationshipType.SIBLING, RelativeAgeOrder.YOUNGER)
        BROTHER, SISTER -> RelationshipSpec(personId, anchorId, RelationshipType.SIBLING, null)
    }
}
