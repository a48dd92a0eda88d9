package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.adapter

/** A section header row of a letter-grouped music list: [title] is the section's index letter. */
class PhoneHeaderItem(val title: String)
