/*
 * Holds the fixed string vocabulary for project data: the element and attribute names of the
 * serialized project format, keys for the properties of parsed objects such as projects, groups,
 * names, steps and bodies, and the allowed values for comparisons, list operators, machine
 * conditions, load types, presentable types and fabrics. Each nested enum pairs a constant with a
 * string kept in mValue, and its toString returns that string instead of the constant name.
 * Callers can therefore pass a constant wherever the exact spelling is needed. The enums hold no
 * other state and do not depend on one another.
 */
package com.eldarex.projectreader.Project.Helpers;

/**
 * Has no fields or methods of its own, only nested enums, which are implicitly static and are
 * reached as ProjectConstants.EnumName.Constant.
 */
public class ProjectConstants {

    /**
     * Element names of the serialized format, mostly in snake_case. The deeper indentation of some
     * constants is layout only: the enum is flat, and ordinal() follows declaration order, so
     * inserting a constant shifts the ordinal of every later one.
     */
    public enum SerializedProjectElementTag {

        ListProjects("list_projects"),
        Project("project"),

            ListGroups("list_groups"),

            Group("group"),

        IconFile("icon_file"),

        Creator("creator"),

            MachineRequirements("machine_requirements"),

            ListConditions("list_conditions"),

            Condition("condition"),

            ListAllowedFabrics("list_allowed_fabrics"),

            AllowedFabric("allowed_fabric"),

        ListNotes("list_notes"),

            Note("note"),

        ListSewables("list_sewables"),

            Sewable("sewable"),

                SewableFile("sewable_file"),

                InfoText("info_text"),

        ListPresentables("list_presentables"),

            Presentable("presentable"),

                PresentableFile("presentable_file"),

                Name("name"),

        Abstract("abstract"),

        ListMaterials("list_materials"),

            Material("material"),

                ListSteps("list_steps"),

                Step("step"),

                    Body("body"),

                    /**
                     * Heading is the last project element. The constants after it name HTML tags
                     * in the same enum, so a loop over values() meets both kinds, for example
                     * Heading followed by B.
                     */
                    Heading("heading"),

        // Html notation
        B("b"), U("u"), I("i"), Br("br"), P("p"), Ul("ul"), Ol("ol"), Li("li"), Sub("sub"), Sup("sup");

        /**
         * Serialized string for the constant. It is assigned once by the constructor and read only
         * by toString.
         */
        private String mValue;

        SerializedProjectElementTag(String value) {
            this.mValue = value;
        }

        /**
         * Returns the serialized string, not name(). For example, ListGroups.toString() gives
         * list_groups, while valueOf expects ListGroups, so valueOf(tag.toString()) throws
         * IllegalArgumentException for this enum.
         */
        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Attribute names of the serialized format. Most are camelCase, and the animation ones are
     * snake_case.
     */
    public enum SerializedProjectAttribute {
        Identifier("identifier"),
        Revision("revision"),
        ModifiedBy("modifiedby"),
        ModifiedDate("modifieddate"),
        /**
         * The constant Sortname maps to sortName. The two spellings differ in case, so a match
         * must go through toString and not name().
         */
        Sortname("sortName"),
        Status("status"),
        RequiredSkill("requiredSkill"),
        RequiredTime("requiredTime"),

        Software("software"),
        Email("email"),
        Name("name"),
        Webpage("webpage"),
        UserId("userId"),
        Fabric("fabric"),
        ListOperator("listOperator"),
        Property("property"),
        Comparison("comparison"),
        Value("value"),
        Source("source"),
        /**
         * These two strings include the xml: prefix, unlike every other value in this enum.
         */
        XMLLanguage("xml:lang"),
        XMLId("xml:id"),
        LoadType("loadType"),
        PresentableType("presentableType"),
        /**
         * Presentable and Sewable give the same strings as the element tags of the same name in
         * SerializedProjectElementTag, so the string alone cannot tell an attribute from an
         * element.
         */
        Presentable("presentable"),
        Sewable("sewable"),
        /**
         * In this enum the animation attributes are spelled animation_start_second and
         * animation_stop_second. StepAttribute gives animationStartSecond and animationStopSecond
         * for its constants of the same names, so the two enums yield different strings.
         */
        AnimationStartSecond("animation_start_second"),
        AnimationStopSecond("animation_stop_second");

        private String mValue;

        SerializedProjectAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Property keys of a parsed project, in camelCase. Plural strings such as sewables or notes
     * name collections, and singular ones name single values.
     */
    public enum ProjectAttribute {

        Identifier("identifier"),
        RevisionNumber("revisionNumber"),
        SortName("sortName"),
        Creator("creator"),
        Names("names"),
        RequiredSkill("requiredSkill"),
        RequiredTime("requiredTime"),
        SewableIdentifier("sewableIdentifier"),     //Reference identifier of vsm:list_sewables:vsm:sewable
        Abstract("abstract"),
        Sewables("sewables"),
        Presentables("presentables"),
        Materials("materials"),
        IconFiles("iconFiles"),
        AllowedFabrics("allowedFabrics"),
        MachineRequirements("machineRequirements"),
        Notes("notes"),
        Steps("steps"),
        Groups("groups");

        private String mValue;

        ProjectAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Property keys of a group. Identifier, SortName, RevisionNumber, Names, IconFiles, Creator,
     * Notes and Groups give the same strings as the ProjectAttribute constants of those names.
     */
    public enum GroupAttribute {

        Identifier("identifier"),
        SortName("sortName"),
        RevisionNumber("revisionNumber"),
        Names("names"),
        IconFiles("iconFiles"),
        Creator("creator"),
        Bodies("bodies"),
        Notes("notes"),
        Groups("groups"),
        Projects("projects");

        private String mValue;

        GroupAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Holds the same two strings as NoteAttribute, but in reverse order, so their ordinals differ:
     * Text is 0 here and 1 in NoteAttribute.
     */
    public enum NameAttribute {

        Text("text"),
        Language("language");

        private String mValue;

        NameAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Each string equals the one of the same-named constant in SerializedProjectAttribute, for
     * example userId for UserId.
     */
    public enum CreatorAttribute {

        Software("software"),
        Email("email"),
        Name("name"),
        Webpage("webpage"),
        UserId("userId");

        private String mValue;

        CreatorAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * ListOperator gives the same listOperator string as ListConditionAttribute.ListOperator.
     * Conditions is the key of the collection.
     */
    public enum MachineRequirementsAttribute {

        ListOperator("listOperator"),
        Conditions("conditions");

        private String mValue;

        MachineRequirementsAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * The strings equal SerializedProjectAttribute.Property, Comparison and Value: property,
     * comparison and value.
     */
    public enum ConditionAttribute {

        Property("property"),
        Comparison("comparison"),
        Value("value");

        private String mValue;

        ConditionAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    public enum ListConditionAttribute {

        ListOperator("listOperator");

        private String mValue;

        ListConditionAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    public enum NoteAttribute {

        Language("language"),
        Text("text");

        private String mValue;

        NoteAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Keys of a sewable entry. LoadType takes its values from SewableLoadType.
     */
    public enum SewableAttribute {

        Identifier("identifier"),
        LoadType("loadType"),
        IconFiles("iconFiles"),
        SewableFiles("sewableFiles");

        private String mValue;

        SewableAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Keys of one sewable file: its source and its fabric.
     */
    public enum SewableFileAttribute {

        Source("source"),
        Fabric("fabric");

        private String mValue;

        SewableFileAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Keys of a presentable entry. PresentableType takes its values from the PresentableType enum.
     */
    public enum PresentableAttribute {

        Identifier("identifier"),
        PresentableType("presentableType"),
        IconFiles("iconFiles"),
        PresentableFiles("presentableFiles");

        private String mValue;

        PresentableAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Like SewableFileAttribute, but with a third key, language.
     */
    public enum PresentableFileAttribute {

        Source("source"),
        Fabric("fabric"),
        Language("language");

        private String mValue;

        PresentableFileAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Keys of a material. PresentableIdentifier here gives the same string as in
     * MaterialFileAttribute, AbstractAttribute and StepAttribute.
     */
    public enum MaterialAttribute {

        Language("language"),
        Fabric("fabric"),
        PresentableIdentifier("presentableIdentifier"),         //Reference to vsm:presentable
        Materials("materials");

        private String mValue;

        MaterialAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    public enum MaterialFileAttribute {

        Text("text"),
        PresentableIdentifier("presentableIdentifier");         //Reference to vsm:presentable

        private String mValue;

        MaterialFileAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    public enum AbstractAttribute {

        PresentableIdentifier("presentableIdentifier"),         //Reference to vsm:presentable
        Bodies("bodies");

        private String mValue;

        AbstractAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Keys of a step. Each reference key shares its string with the matching key in other enums,
     * for example sewableIdentifier with ProjectAttribute.SewableIdentifier.
     */
    public enum StepAttribute {

        PresentableIdentifier("presentableIdentifier"),         //Reference to vsm:presentable
        SewableIdentifier("sewableIdentifier"),                 //Reference to vsm:sewable
        AnimationStartSecond("animationStartSecond"),
        AnimationStopSecond("animationStopSecond"),
        /**
         * Headings maps to the singular string heading, while Bodies maps to the plural bodies.
         */
        Headings("heading"),
        Bodies("bodies");

        private String mValue;

        StepAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Holds the same three strings in the same order as HeadingAttribute, so the ordinals line up:
     * Language 0, Fabric 1, Text 2.
     */
    public enum BodyAttribute {

            Language("language"),
            Fabric("fabric"),
            Text("text");

        private String mValue;

        BodyAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    public enum HeadingAttribute {

        Language("language"),
        Fabric("fabric"),
        Text("text");

        private String mValue;

        HeadingAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Same three strings as HeadingAttribute, with source in place of text.
     */
    public enum IconFileAttribute {

        Source("source"),
        Language("language"),
        Fabric("fabric");

        private String mValue;

        IconFileAttribute(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Comparison values. GreaterOrEqual maps to greater_or_equals, and there is no less-than
     * constant.
     */
    public enum MachineRequirementsComparison {

        Equals("equals"),
        NotEquals("not_equals"),
        GreaterOrEqual("greater_or_equals");

        private String mValue;

        MachineRequirementsComparison(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Has a single constant, so values().length is 1.
     */
    public enum ListOperator {

        And("and");

        private String mValue;

        ListOperator(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Each string begins with machine_, for example machine_stitch_width for StitchWidth.
     */
    public enum Condition {

        PlatformLevel("machine_platform_level"),
        Brand ("machine_brand"),
        Product("machine_product"),
        SideMotion("machine_side_motion"),
        Embroidery("machine_embroidery"),
        ThreadPortioning("machine_thread_portioning"),
        StitchWidth("machine_stitch_width");

        private String mValue;

        Condition(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Each string joins a camelCase target and an action with an underscore, for example
     * sewMode_load.
     */
    public enum SewableLoadType {

        CurrentEditorInsert("currentEditor_insert"),
        SewModeLoad("sewMode_load"),
        EmbroideryEditClearAndLoad("embroideryEdit_clearAndLoad");

        private String mValue;

        SewableLoadType(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Kinds of presentable. The strings are the lowercase constant names: image, video and url.
     */
    public enum PresentableType {

        Image("image"),
        Video("video"),
        Url("url");

        private String mValue;

        PresentableType(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    /**
     * Unlike every other enum here, each string equals its constant name, so
     * Fabric.valueOf(f.toString()) returns f. For example, Leather.toString() is Leather.
     */
    public enum Fabric {

        WovenLight("WovenLight"),
        WovenMedium("WovenMedium"),
        WovenHeavy("WovenHeavy"),
        StretchLight("StretchLight"),
        StretchMedium("StretchMedium"),
        StretchHeavy("StretchHeavy"),
        Leather("Leather"),
        Vinyl("Vinyl");

        private String mValue;

        Fabric(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

}
