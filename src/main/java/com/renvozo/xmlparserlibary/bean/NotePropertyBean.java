/*
 * Models one XML element as a tree node: tag, prefix, namespace, depth, trimmed inner text,
 * attributes and child nodes. The attribute and child lists start null and are created on the
 * first accepted add, so their getters can return null, while the isEmpty checks treat null and
 * empty alike. The auto-close flag only affects how an element with no text and no children is
 * written.
 */
package com.renvozo.xmlparserlibary.bean;

import java.util.ArrayList;
import java.util.List;

public class NotePropertyBean {
    /**
     * Xml note depth.
     */
    private int mDepth;
    /**
     * 前缀
     */
    private String mPrefix;
    /**
     * 命名空间
     */
    private String mNameSpace;
    /**
     * The xml note tag.
     */
    private String mTagName;
    /**
     * The xml note innerText.
     */
    private String mInnerText;
    /**
     * The note attributes.
     */
    private List<NoteAttributeBean> mNoteAttributes = null;
    /**
     * The note properties, contain sub xml notes.
     */
    private List<NotePropertyBean> mNoteProperties = null;
    /**
     * When writing an xml, whether an empty xml node is output as a self-closing tag;
     * otherwise it is output as {@literal <xx></xx>}.
     */
    private boolean mIsAutoClosedWhenEmptyNote = true;


    public NotePropertyBean() {
    }

    public NotePropertyBean(String prefix, String namespace, String tagName) {
        mPrefix = prefix;
        mNameSpace = namespace;
        mTagName = tagName;
    }

    /**
     * Depth is set by the parser, counting the root as 1; attaching a node with addNoteProperty
     * does not change it.
     */
    public int getDepth() {
        return mDepth;
    }

    public void setDepth(int depth) {
        this.mDepth = depth;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public String getNameSpace() {
        return mNameSpace;
    }

    public void setNameSpace(String namespace) {
        mNameSpace = namespace;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }

    public String getInnerText() {
        return mInnerText;
    }

    public void setInnerText(String innerText) {
        mInnerText = innerText;
    }

    /**
     * Each piece is trimmed before joining, so spaces between pieces vanish: appending " a " then
     * " b" leaves "ab". Null input is ignored.
     */
    public void appendInnerText(String innerText) {
        if (innerText == null) {
            return;
        }
        String trimText = innerText.trim();
        if (mInnerText == null) {
            mInnerText = trimText;
        } else {
            mInnerText += trimText;
        }
    }

    /**
     * Returns the list held by this node, or null before the first accepted add.
     */
    public List<NoteAttributeBean> getNoteAttributes() {
        return mNoteAttributes;
    }

    public List<NotePropertyBean> getNoteProperties() {
        return mNoteProperties;
    }

    /**
     * 添加Attribute到此element
     *
     * @param attribute 待添加的attribute.
     * @return 添加成功后的AttributeBean
     */
    public NoteAttributeBean addNoteAttribute(NoteAttributeBean attribute) {
        // A null attribute or one with a null or blank name is refused and null returned;
        // otherwise it is added, duplicates kept, and the same object returned.
        if (attribute == null || attribute.getName() == null ||
                attribute.getName().trim().length() <= 0) {
            attribute = null;
        } else {
            if (mNoteAttributes == null) {
                mNoteAttributes = new ArrayList<>();
            }
            mNoteAttributes.add(attribute);
        }
        return attribute;
    }

    /**
     * 使用attribute列表构建该element的attribute children列表
     *
     * @param attrs attribute列表
     */
    public void addNoteAttribute(List<NoteAttributeBean> attrs) {
        if (attrs == null) {
            return;
        }
        NoteAttributeBean attr = null;
        // Null entries are skipped, and an attribute the single-item add refuses is dropped
        // without notice since its return value is ignored here.
        for (int i = 0; i < attrs.size(); i++) {
            attr = attrs.get(i);
            if (attr == null) {
                continue;
            }
            this.addNoteAttribute(attr);
        }
    }

    /**
     * 添加子节点到此element
     *
     * @param attribute 待添加的子节点
     * @return 添加成功的子节点，未添加时为null
     */
    public NotePropertyBean addNoteProperty(NotePropertyBean attribute) {
        // Same rule as for attributes: a child needs a non-blank tag name or it is refused and
        // null returned. The list keeps insertion order, which is the order children are written.
        if (attribute == null || attribute.getTagName() == null ||
                attribute.getTagName().trim().length() <= 0) {
            attribute = null;
        } else {
            if (mNoteProperties == null) {
                mNoteProperties = new ArrayList<>();
            }
            mNoteProperties.add(attribute);
        }
        return attribute;
    }

    /**
     * 是否没有attribute children
     */
    public boolean isNoteAttributeEmpty() {
        return mNoteAttributes == null || mNoteAttributes.isEmpty();
    }

    /**
     * 是否没有子节点
     */
    public boolean isNotePropertyEmpty() {
        return mNoteProperties == null || mNoteProperties.isEmpty();
    }

    public boolean isAutoClosedWhenEmptyNote() {
        return mIsAutoClosedWhenEmptyNote;
    }

    public void setIsAutoClosedWhenEmptyNote(boolean isAutoClosedWhenEmptyNote) {
        this.mIsAutoClosedWhenEmptyNote = isAutoClosedWhenEmptyNote;
    }
}
