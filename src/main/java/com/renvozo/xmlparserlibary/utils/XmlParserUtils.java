/*
 * Turns XML text into a tree of NotePropertyBean nodes and writes such a tree back as XML text.
 * readXml drives an XmlPullParser: it pushes a node on a shared static stack at each start tag,
 * gathers text between events, and at each end tag attaches the top node to the one below it, so
 * the root is what remains. Every write method ends in writeNoteXmlStrInternal, which recurses
 * over children and can replace one child, matched by identity, with another node or a raw string.
 */
package com.renvozo.xmlparserlibary.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.xmlparserlibary.bean.NoteAttributeBean;
import com.renvozo.xmlparserlibary.bean.NotePropertyBean;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserUtils {

    private static final String CHARSET_NAME = "UTF-8";
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    /**
     * Holds open elements in order of rising depth, so the entry below the top is its parent. It
     * is static, and readXml, its only user, is synchronized so two parses cannot mix entries.
     */
    private static Stack<NotePropertyBean> notePropertiesBeanStack = new Stack<>();

    /**
     * Returns the root node, or null for a null or empty string or when parsing throws; the string
     * is encoded as UTF-8 bytes and the parser is given the same charset.
     */
    public static synchronized NotePropertyBean readXml(String xmlStr) {
        NotePropertyBean rootNoteBean = null;
        if (TextUtils.isEmpty(xmlStr))
            return rootNoteBean;
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(xmlStr.getBytes(CHARSET_NAME));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bis, CHARSET_NAME);
            int eventType = parser.getEventType();
            NotePropertyBean xmlNoteBean = null;
            // 当前标签深度，对于整个XML文档
            int tagDepth = 0;
            // 存储当前通过解析器解析到的innerText
            StringBuilder innerText = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // Depth counts the root as 1; each start tag adds one and each end tag takes
                    // one back, so a node's depth is its nesting level.
                    case XmlPullParser.START_TAG:
                        // 读到开始标签时创建节点
                        tagDepth++;
                        xmlNoteBean = new NotePropertyBean(parser.getPrefix(), parser.getNamespace(), parser.getName());
                        xmlNoteBean.setDepth(tagDepth);
                        // 增加Attribute值
                        int attrCount = parser.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            xmlNoteBean.addNoteAttribute(new NoteAttributeBean(parser.getAttributePrefix(i),
                                    parser.getAttributeNamespace(i),
                                    parser.getAttributeName(i),
                                    parser.getAttributeValue(i)));
                        }
                        // 之前读到的innerText属于栈顶的父节点
                        if (innerText != null && innerText.length() > 0) {
                            // Example: in <r>a <b/> c</r>, "a " is given to r here and stored as
                            // "a" after trimming; " c" is appended at r's end tag, so r's text
                            // becomes "ac".
                            NotePropertyBean headNoteBean = notePropertiesBeanStack.peek();
                            headNoteBean.appendInnerText(innerText.toString());
                        }
                        // 把新解析到的标签入栈
                        notePropertiesBeanStack.push(xmlNoteBean);

                        // Reset because that text is now owned, so it is not given again to the
                        // new child or the parent.
                        innerText = null;
                        break;
                    // Text is only collected here; the next start or end tag decides which node
                    // receives it.
                    case XmlPullParser.TEXT:
                        if (innerText == null) {
                            innerText = new StringBuilder();
                        }
                        innerText.append(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        tagDepth--;
                        if (!notePropertiesBeanStack.empty()) {
                            // 取得栈顶的标签
                            NotePropertyBean headNoteBean = notePropertiesBeanStack.peek();
                            // Text since the last tag lies directly inside the element now
                            // closing, which is the stack top.
                            if (innerText != null && innerText.length() > 0) {
                                headNoteBean.appendInnerText(innerText.toString());
                            }
                            // 查找父层集
                            for (int depthSize = notePropertiesBeanStack.size() - 2; depthSize >= 0; depthSize--) {
                                // Scanning starts just below the top. Depths rise along the stack,
                                // so the first lower depth found is the entry directly beneath,
                                // the closing node's parent; the node is attached there and
                                // popped.
                                NotePropertyBean parentNoteBean = notePropertiesBeanStack.elementAt(depthSize);
                                if (parentNoteBean == null)
                                    continue;
                                // 如果发现父集的深度，那么把标签添加作为其child
                                if (parentNoteBean.getDepth() < headNoteBean.getDepth()) {
                                    parentNoteBean.addNoteProperty(headNoteBean);
                                    notePropertiesBeanStack.pop();
                                    break;
                                }
                            }
                        }
                        innerText = null;
                        break;
                }
                parser.next();
                eventType = parser.getEventType();
            }
            // The root has nothing beneath it, so the scan loop never runs for it and it stays on
            // the stack while every other node is popped at its end tag.
            if (!notePropertiesBeanStack.empty()) {
                rootNoteBean = notePropertiesBeanStack.pop();
            }
            // Cleared so the shared stack starts empty for the next call.
            notePropertiesBeanStack.clear();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or encoding error discards the partial tree.
            rootNoteBean = null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rootNoteBean;
    }

    /**
     * Writes the tree with nothing replaced.
     */
    public static String writeRootXmlBean(boolean hasXmlHeader, NotePropertyBean rootNoteBean) {
        return writeXmlBeanInternal(hasXmlHeader, rootNoteBean, null, null);
    }

    /**
     * 将rootNoteBean转换成xml string；在子节点中遇到curNotePropertyBean时，其输出由第四个参数决定。
     *
     * @param hasXmlHeader 是否输出文档头
     * @return xml view string.
     */
    public static String writeRootXmlBean(boolean hasXmlHeader, NotePropertyBean rootNoteBean, NotePropertyBean curNotePropertyBean, NotePropertyBean newNotePropertyBean) {
        return writeXmlBeanInternal(hasXmlHeader, rootNoteBean, curNotePropertyBean, newNotePropertyBean);
    }

    /**
     * The matched child is replaced by newInnerText inserted as is, not escaped; a null string
     * drops that child.
     */
    public static String writeRootXmlBean(boolean hasXmlHeader, NotePropertyBean rootNoteBean, NotePropertyBean curNotePropertyBean, String newInnerText) {
        return writeXmlBeanInternal(hasXmlHeader, rootNoteBean, curNotePropertyBean, newInnerText);
    }

    /**
     * A null or tagless root yields only the declaration and CRLF when hasXmlHeader is set,
     * otherwise an empty string.
     */
    private static String writeXmlBeanInternal(boolean hasXmlHeader, NotePropertyBean rootNoteBean, NotePropertyBean curNotePropertyBean, Object newObj) {
        StringBuilder xmlString = new StringBuilder();
        if (hasXmlHeader) {
            xmlString.append(XML_HEADER).append("\r\n");
        }
        String innerStr = writeNoteXmlStrInternal(rootNoteBean, curNotePropertyBean, newObj);
        if (innerStr != null && innerStr.trim().length() > 0) {
            xmlString.append(innerStr);
        }
        return xmlString.toString();
    }

    /**
     * 根据传入的{@code xmlNoteBean}输出xml。
     */
    public static String writeNoteXmlStr(NotePropertyBean xmlNoteBean) {
        return writeNoteXmlStrInternal(xmlNoteBean, null, null);
    }

    /**
     * 将xmlNoteBean转换成xml string；在子节点中遇到curNotePropertyBean时，其输出由第三个参数决定。
     *
     * @param xmlNoteBean noteProperty format to xml.
     * @return xml view string.
     */
    public static String writeNoteXmlStr(NotePropertyBean xmlNoteBean, NotePropertyBean curNotePropertyBean, NotePropertyBean newNotePropertyBean) {
        return writeNoteXmlStrInternal(xmlNoteBean, curNotePropertyBean, newNotePropertyBean);
    }

    public static String writeNoteXmlStr(NotePropertyBean xmlNoteBean, NotePropertyBean curNotePropertyBean, String newInnerText) {
        return writeNoteXmlStrInternal(xmlNoteBean, curNotePropertyBean, newInnerText);
    }

    /**
     * Writes the prefix and tag, then each attribute from createAttributeStr after a space, then
     * either content with a closing tag or an empty-element form; the namespace is never written.
     * Example: tag item, attribute id Integer 3 and text a&b give <item id=3>a&amp;b</item>.
     */
    private static String writeNoteXmlStrInternal(NotePropertyBean xmlNoteBean, NotePropertyBean curNotePropertyBean, Object newObj) {
        StringBuilder xmlString = new StringBuilder();
        // A null node or blank tag gives an empty string, which callers skip as blank output.
        if (xmlNoteBean == null || xmlNoteBean.getTagName() == null ||
                xmlNoteBean.getTagName().trim().length() <= 0) {
            return xmlString.toString();
        }
        xmlString.append("<");
        String prefix = xmlNoteBean.getPrefix();
        if (prefix != null && prefix.trim().length() > 0) {
            xmlString.append(prefix).append(":");
        }
        xmlString.append(xmlNoteBean.getTagName());
        // 增加attribute
        List<NoteAttributeBean> noteAttributes = xmlNoteBean.getNoteAttributes();
        if (noteAttributes != null) {
            for (NoteAttributeBean attr : noteAttributes) {
                if (attr == null) {
                    continue;
                }
                String attrStr = attr.createAttributeStr();
                if (attrStr != null && attrStr.trim().length() > 0) {
                    xmlString.append(" ").append(attrStr);
                }
            }
        }
        String innerText = xmlNoteBean.getInnerText();
        // Text that is only whitespace counts as empty. Non-blank text is written with markup characters escaped.
        boolean isInnerTextEmpty = (innerText == null || innerText.trim().length() <= 0);
        List<NotePropertyBean> noteProperties = xmlNoteBean.getNoteProperties();
        boolean isNotePropertiesEmpty = noteProperties == null || noteProperties.size() <= 0;
        // The element is written open when it has non-blank text or a non-empty child list; all
        // text is written before any child, so text that sat between children in the source comes
        // out ahead of them.
        if (!isInnerTextEmpty || !isNotePropertiesEmpty) { // 处理非空标签
            xmlString.append(">");
            if (!isInnerTextEmpty) {
                xmlString.append(TextUtils.htmlEncode(innerText));
            }
            if (!isNotePropertiesEmpty) {
                NotePropertyBean itemBean = null;
                String itemStr = "";
                for (int i = 0; i < noteProperties.size(); i++) {
                    itemBean = noteProperties.get(i);
                    if (itemBean == null) {
                        continue;
                    }
                    // Children match curNotePropertyBean by reference, so only that exact object
                    // is replaced, never the node passed in as xmlNoteBean itself.
                    if (curNotePropertyBean != null && curNotePropertyBean == itemBean) {
                        if (newObj instanceof NotePropertyBean) {
                            // A replacement node is written by the same recursion as any other
                            // node.
                            itemStr = writeNoteXmlStrInternal((NotePropertyBean) newObj, curNotePropertyBean, newObj);
                        } else {
                            // A null replacement removes the child; any other object is inserted
                            // through toString without escaping.
                            if (newObj == null) {
                                itemStr = "";
                            } else {
                                itemStr = newObj.toString();
                            }
                        }
                    } else {
                        itemStr = writeNoteXmlStrInternal(itemBean, curNotePropertyBean, newObj);
                    }
                    if (itemStr != null && itemStr.trim().length() > 0) {
                        xmlString.append(itemStr);
                    }
                }
            }
            // 拼接标签的尾部
            xmlString.append("</");
            if (prefix != null && prefix.trim().length() > 0) {
                xmlString.append(prefix).append(":");
            }
            xmlString.append(xmlNoteBean.getTagName()).append(">");
        } else { // 处理空标签
            // Example for tag br with no text or children: true gives <br />, false gives
            // <br></br>.
            if (xmlNoteBean.isAutoClosedWhenEmptyNote()) {
                xmlString.append(" />");
            } else { // 输出完整的结束标签
                xmlString.append("></");
                if (prefix != null && prefix.trim().length() > 0) {
                    xmlString.append(prefix).append(":");
                }
                xmlString.append(xmlNoteBean.getTagName()).append(">");
            }
        }
        return xmlString.toString();
    }
}
