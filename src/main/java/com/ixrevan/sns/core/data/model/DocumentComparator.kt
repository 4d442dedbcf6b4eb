/*
 * Sorts documents by the index of their type among the applicant's doc set types, which are
 * captured once at construction.
 */
package com.ixrevan.sns.core.data.model

/**
 * Orders documents as the applicant's document sets are ordered; unknown types go last.
 */
class DocumentComparator(applicant: Applicant) : Comparator<Document> {

    private val order = applicant.fieldConfig.docSets.map { it.idDocSetType }

    override fun compare(o1: Document, o2: Document): Int = position(o1).compareTo(position(o2))

    /**
     * A missing type gets Int.MAX_VALUE, so all unknown types tie and a stable sort keeps their
     * order.
     */
    private fun position(document: Document): Int =
        order.indexOf(document.type.value).takeIf { it >= 0 } ?: Int.MAX_VALUE
}
