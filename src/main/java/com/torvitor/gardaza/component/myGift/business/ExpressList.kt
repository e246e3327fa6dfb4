/*
 * Supplies a fixed set of couriers as ExpressBean records built in code. getAllList creates and
 * fills a new ArrayList on every call, so a caller can sort or edit its copy without affecting
 * later calls. Entries keep the order they are added in, and no field is loaded from outside.
 */
package com.torvitor.gardaza.component.myGift.business

/**
 * Has no instance state, and its only member lives in the companion object, so it is called as
 * ExpressList.getAllList().
 */
class ExpressList {
    companion object {

        /**
         * Returns twelve entries, each with abbr as the second argument and newAbbr as the last.
         * The two codes match for some couriers and differ for others, so a lookup must compare
         * against the same field the other side uses.
         */
        fun getAllList(): ArrayList<ExpressBean> {
            val list = arrayListOf<ExpressBean>()
            list.add(
                ExpressBean(
                    "申通快递",
                    "STO",
                    "95543",
                    "https://res.example/app_images/logistics_icon/logo_sto.png",
                    "STO"
                )
            )
            list.add(
                ExpressBean(
                    "顺丰速运",
                    "SF",
                    "95338",
                    "https://res.example/app_images/logistics_icon/logo_sf%20.png",
                    "SF"
                )
            )
            // Here abbr is "YD" while newAbbr is "YUNDA", one of the entries where the two codes
            // differ.
            list.add(
                ExpressBean(
                    "韵达快递",
                    "YD",
                    "95546",
                    "https://res.example/app_images/logistics_icon/logo_yd.png",
                    "YUNDA"
                )
            )
            list.add(
                ExpressBean(
                    "圆通快递",
                    "YTO",
                    "95554",
                    "https://res.example/app_images/logistics_icon/logo_yto.png",
                    "YTO"
                )
            )
            list.add(
                ExpressBean(
                    "中通速递",
                    "ZTO",
                    "95311",
                    "https://res.example/app_images/logistics_icon/logo_zto.png",
                    "ZTO"
                )
            )
            list.add(
                ExpressBean(
                    "EMS快递",
                    "EMS",
                    "11183",
                    "https://res.example/app_images/logistics_icon/logo_ems.png",
                    "EMS"
                )
            )
            // Phone fields are plain strings of different lengths, such as this ten-digit one
            // beside five-digit ones, so code that formats them must not assume a fixed length.
            list.add(
                ExpressBean(
                    "天天快递",
                    "HHTT",
                    "4001888888",
                    "https://res.example/app_images/logistics_icon/logo_hhtt.png",
                    "TTK"
                )
            )
            list.add(
                ExpressBean(
                    "宅急送",
                    "ZJS",
                    "4006789000",
                    "https://res.example/app_images/logistics_icon/logo_zjs.png",
                    "ZJS"
                )
            )
            list.add(
                ExpressBean(
                    "德邦",
                    "DBL",
                    "95353",
                    "https://res.example/app_images/logistics_icon/logo_dbl.png",
                    "DPK"
                )
            )
            list.add(
                ExpressBean(
                    "百世快递",
                    "BTWL",
                    "95320",
                    "https://res.example/app_images/logistics_icon/logo_btwl.png",
                    "BEST"
                )
            )
            list.add(
                ExpressBean(
                    "京东物流",
                    "JD",
                    "950616",
                    "https://res.example/app_images/logistics_icon/logo_jd.png",
                    "JDL"
                )
            )
            list.add(
                ExpressBean(
                    "极兔速递",
                    "JITU",
                    "4008201666",
                    "https://res.example/app_images/logistics_icon/logo_jitu.png",
                    "J&T"
                )
            )
            // Callers get the ArrayList itself, so they may add or remove entries in their own
            // copy.
            return list
        }
    }
}
